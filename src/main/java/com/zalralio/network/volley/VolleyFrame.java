/*
 * Holds process-wide static networking state: the Context, caches and server settings stored by
 * initVolley, plus one lazily built request queue and image loader. Image and JSON helpers add
 * requests to that queue, choosing the request class from a mode string or a parameter map.
 * Separate blocking helpers skip the queue and use HttpURLConnection directly, posting JSON or
 * form data and returning text or feeding a SAX handler. getURL and getImageUrl build server
 * addresses from NetConfigure, with fallbacks for a missing scheme or port.
 */
package com.zalralio.network.volley;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.network.volley.base.toolbox.ImageLoader;
import com.zalralio.yochongapp.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VolleyFrame {
	private static VolleyFrame instance = null;
	private static com.zalralio.network.volley.base.RequestQueue queueInstance = null;
	private static ImageLoader imageLoaderInstance = null;
	public static Context context = null;
	private static ImageLoader.ImageCache imageCache;
	private static FileCache fileCache;
	private static NetConfigure netConfigure;

	/**
	 * Only stores its arguments; the queue and loader are built on first use, so a cache given
	 * here reaches the loader only if initVolley runs before the first image load.
	 */
	public static void initVolley(Context appCon, ImageLoader.ImageCache icache, FileCache fCache, NetConfigure nConfig) {
		context = appCon;
		imageCache = icache;
		fileCache = fCache;
		netConfigure = nConfig;
	}

	public static FileCache getFileCache() {
		return fileCache;
	}

	public static void setFileCache(FileCache fileCache) {
		VolleyFrame.fileCache = fileCache;
	}

	public static ImageLoader.ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Changes only what getImageCache returns; an ImageLoader already built by getImageLoader
	 * keeps the cache it was created with.
	 */
	public static void setImageCache(ImageLoader.ImageCache imageCache) {
		VolleyFrame.imageCache = imageCache;
	}

    /**
     * Gives null when no FileCache is set, the same as a cache miss, and writeFileToCache then
     * drops the entry.
     */
    public static String readFileFromCache(String key) {
        String file = null;
        if(fileCache!=null) file = fileCache.getFile(key);
        return file;
    }

    public static void writeFileToCache(String key, String file) {
        if(fileCache!=null) fileCache.setFile(key, file);
    }

    /**
     * Builds the queue on the first call only; later calls ignore their context argument and
     * return that same queue.
     */
    public static com.zalralio.network.volley.base.RequestQueue getQueue(Context context) {
		if (queueInstance == null)
			queueInstance = com.zalralio.network.volley.base.toolbox.Volley.newRequestQueue(context);

		return queueInstance;
	}

	/**
	 * The loader captures the queue and the imageCache value present at this first call.
	 */
	public static ImageLoader getImageLoader(Context context) {
		if (imageLoaderInstance == null) {
			imageLoaderInstance = new ImageLoader(getQueue(context),
					imageCache);
		}
		return imageLoaderInstance;
	}

	public static VolleyFrame getInstance() {
		if (instance == null)
			instance = new VolleyFrame();

		return instance;
	}

	/**
	 * A null or empty url does nothing and leaves the view as it is. defaultImage shows while no
	 * bitmap has arrived.
	 */
	public static void LoadURLImage(ImageView image, String url, int defaultImage, int errorImage) {
		if (!TextUtils.isEmpty(url)) {
			// Failures show errorImage, and responses without a bitmap show defaultImage, as set
			// up in getImageListener.
			ImageLoader.ImageListener listener = getImageListener(image, defaultImage,
					errorImage);

			getImageLoader(context).get(url, listener);
		}
	}

	public static void LoadURLImage(ImageView image, String url) {
		LoadURLImage(image, url, R.drawable.loading, R.drawable.loaderror);
	}

	public static void LoadURLImage(ImageLoader.ImageListener listener, String url) {

		getImageLoader(context).get(url, listener);
	}

	public static void LoadJSONObject(String mode, String url,
			JSONObject json, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		com.zalralio.network.volley.base.RequestQueue tmpQueue = getQueue(context);
		// The mode is compared case-insensitively: "GET" or "get" builds a GET request, while null
		// or any other text such as "put" builds a POST carrying json.
		if (mode != null && mode.toLowerCase().equals("get")) {
			tmpQueue.add(new JsonObjectGetRequest(url, json, listener,
					errorListener));
		} else {
			tmpQueue.add(new JsonObjectPostRequest(url, json, listener,
					errorListener));

		}

	}

	public static void LoadJSONObject(String url,
			Map<String, String> mMap, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		com.zalralio.network.volley.base.RequestQueue tmpQueue = getQueue(context);
		tmpQueue.add(new JsonObjectPostMapRequest(url, mMap,
				listener, errorListener));

	}

	/**
	 * Takes json before url, the reverse of LoadJSONObject, so callers must mind the argument
	 * order.
	 */
	public static void LoadJSONArray(String mode, JSONObject json, String url,
                                     Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		com.zalralio.network.volley.base.RequestQueue tmpQueue = getQueue(context);
		if (mode != null && mode.toLowerCase().equals("get")) {
			// This branch calls json.toString() itself, so json must not be null here; the post
			// branch turns a null json into a null body string.
			tmpQueue.add(new JsonArrayGetRequest(url, json.toString(), listener, errorListener));
		} else {
			tmpQueue.add(new JsonArrayPostRequest(url, json, listener, errorListener));

		}

	}

	public static void LoadJSONArray(String url,
                                     Map<String, String> mMap, Response.Listener<JSONArray> listener,
                                     Response.ErrorListener errorListener) {
		com.zalralio.network.volley.base.RequestQueue tmpQueue = getQueue(context);
		tmpQueue.add(new JsonArrayPostMapRequest(url, mMap,
				listener, errorListener));
	}

	//获取http连接

	public static HttpURLConnection getHttpURLConnection(String urlStr) throws Exception {
		HttpURLConnection connection = null;

		try{
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			// Both timeouts are 5 * 1000 ms, five seconds for connecting and five for each read.
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);
			connection.setDoOutput(true);
			//这里设置连接是否可以读出返回参数
			connection.setDoInput(true);
			//设置缓冲区是否可用
			connection.setUseCaches(false);
			//设置请求类型是Java序列化
			connection.setRequestProperty("Content-type", "application/x-java-serialized-object");
			//设置请求方式 这里为POST
			connection.setRequestMethod("POST");

			// Connects only after every property is set, since HttpURLConnection refuses property
			// changes once connected; callers then write the body and read the reply on the
			// returned connection.
			connection.connect();
		}catch (MalformedURLException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}

		return connection;
	}

	/**
	 * Writes the JSON text as a String through ObjectOutputStream, to match the serialized-object
	 * content type.
	 * With null json nothing is sent and null is returned.
	 */
	public static InputStream getInputStream(HttpURLConnection urlConn, String url, JSONObject json) throws Exception {


		InputStream inStrm = null;
		// 请求并获取返回数据
		if (json != null) {

			ObjectOutputStream out = null;

			try {
				// Closing out in the finally block also closes the connection's output stream,
				// which ends the request body before the reply is read.
				OutputStream os = urlConn.getOutputStream();
				out = new ObjectOutputStream(os);
				out.writeObject(json.toString());
				out.flush();
			} catch (IOException e) {
				throw new Exception(e);
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// Opening the input stream sends the request and waits for the reply;
			// HttpURLConnection throws an IOException here for error statuses, and it reaches the
			// caller unwrapped.
			inStrm = urlConn.getInputStream();
		}
		return inStrm;
	}

	public static void loadXml(String url, JSONObject json, DefaultHandler resultHandler) throws Exception{
		HttpURLConnection urlConn = getHttpURLConnection(url);
		InputStream inStrm = null;

		// 调用解析库解析Respone
		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		// 禁止解析外部实体
		try {
			// Turning off external general and parameter entities keeps the parser from loading
			// outside resources named in the reply's DTD.
			saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持这些特性
		}
		// If the parser does not support those features, the catch above ignores it and parsing
		// goes on with default settings.
		try {
			inStrm = getInputStream(urlConn, url, json);
			SAXParser saxparser = saxfac.newSAXParser();
			saxparser.parse(inStrm, resultHandler);
		} catch (ParserConfigurationException e) {
			throw new Exception(e);

		} catch (SAXException e) {
			throw new Exception(e);

		} catch (IOException e) {
			throw new Exception(e);

		} catch (Exception e) {
			throw new Exception(e);

		} finally {
			if (inStrm != null) {
				inStrm.close();
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	public static String loadString(String url, JSONObject json) throws Exception {
		String result = null;

		HttpURLConnection urlConn = getHttpURLConnection(url);
		InputStream inStrm = null;

		try{
			// A null json makes getInputStream return null, so the read block is skipped and the
			// method returns null.
			inStrm = getInputStream(urlConn, url, json);
			if(inStrm != null){
				byte[] lineData = new byte[2048];
				// 先收集全部字节再按UTF-8解码，避免多字节字符被截断
				ByteArrayOutputStream strCache = new ByteArrayOutputStream();
				int readLength = 0;
				try {
					// read gives -1 at end of stream, which ends the loop; a 5000-byte body might
					// come as reads of 2048, 2048 and 904 bytes, all appended before -1 arrives.
					while(readLength > -1){
						readLength = inStrm.read(lineData);
						if(readLength > 0){
							strCache.write(lineData, 0, readLength);
						}
					}
					result = strCache.toString("UTF-8");
				}catch (IOException e) {
					throw new Exception(e);

				}finally {
					if(inStrm != null){
						inStrm.close();
					}
				}
			}
		}catch (MalformedURLException e) {
			throw new Exception(e);

		}
		catch (IOException e) {
			throw new Exception(e);

		}finally {
			if(urlConn != null)
				urlConn.disconnect();
		}

		return result;

	}

    /**
     * Encodes each key and value with URLEncoder in UTF-8, where a space becomes '+', and ends
     * every pair with '&': the map {a: "1 2"} yields "a=1+2&". An empty map gives an empty string.
     */
    public static String loadURLDataByForm(String url, Map<String,String> mapParam) throws Exception{
        StringBuilder encodedParams = new StringBuilder();

        String paramStr = null;

        //get all the parameters collected in a HashMap to be send using the UTF-8 standard

        try {
            for (Map.Entry<String, String> entry : mapParam.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedParams.append('&');
            }

            paramStr = encodedParams.toString();

        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: UTF-8", uee);
        }

        return loadURLDataByForm(url, paramStr);
    }

	/**
	 * Posts an already encoded form string with 10-second connect and read timeouts and returns
	 * the reply body as text.
	 */
	public static String loadURLDataByForm(String url, String formParam) throws Exception{

		String retValue = null;

		URL urlObj = null;
		HttpURLConnection httpurlconnection = null;
		InputStream in = null;
		BufferedReader rd = null;
		try {
			urlObj = new URL(url);

			httpurlconnection = (HttpURLConnection) urlObj.openConnection();
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setDoInput(true);
			httpurlconnection.setRequestMethod("POST");
			httpurlconnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			httpurlconnection.setConnectTimeout(10000);
			httpurlconnection.setReadTimeout(10000);
			httpurlconnection.getOutputStream().write(formParam.getBytes("UTF-8"));

			httpurlconnection.getOutputStream().flush();

			httpurlconnection.getOutputStream().close();

			httpurlconnection.getResponseCode();
			in = httpurlconnection.getInputStream();

			rd = new BufferedReader(new InputStreamReader(in));

			// Lines are joined without separators, so a reply of "a\nb" comes back as "ab".
			String tempLine = rd.readLine();
			StringBuffer temp = new StringBuffer();

			while (tempLine != null) {
				temp.append(tempLine);
				tempLine = rd.readLine();
			}

			retValue  = temp.toString();

		} catch (MalformedURLException ex) {
			throw new Exception(ex);
		} catch (ProtocolException ex) {
			throw new Exception(ex);
		} catch (IOException ex) {
			throw new Exception(ex);
		} finally {
			// Close failures are ignored so they cannot replace an earlier exception or the
			// result, and the connection is still disconnected afterwards.
			try {
				if (rd != null) {
					rd.close();
				}

				if (in != null) {
					in.close();
				}

			} catch (IOException ex) {
			}

			if (httpurlconnection != null) {
				httpurlconnection.disconnect();
			}
		}

		return retValue;
	}
	
	public interface FileCache{
		public void setFile(String key, String xml);
		public String getFile(String key);
	}
	
	/**
	 * Server settings read by getURL and getImageUrl; getHeader supplies the scheme text, and a
	 * null header or port is replaced by a default there.
	 */
	public interface NetConfigure{
		public String getHost();
		public String getPort();
		public String getHttpsPort();
		public String getHeader();
		public boolean isUseHttps();
		
	}
	
	/**
	 * Builds the listener LoadURLImage uses; a resource id of 0 turns off the matching fallback,
	 * leaving the view unchanged in that case.
	 */
	public static ImageLoader.ImageListener getImageListener(final ImageView view, 
			final int defaultImageResId, final int errorImageResId) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }
	public static String getURL(String fName) {
		return getURL(fName, false);
	}
	/**
	 * Returns null without a NetConfigure. The address is scheme (getHeader or http), host, port
	 * (getPort or 8080), then the image path, or failure.png when image is null; the https port is
	 * never used here.
	 */
	public static String getImageUrl(String image) {
		String url = null;

		if(netConfigure != null) {
			String http = netConfigure.getHeader();
			String port = netConfigure.getPort();
			
			if(image != null) {
				url = (http==null? "http" : http)+"://" + netConfigure.getHost() + ":"
						+(port==null? "8080" : port) + "/"+image;
			} else {
				url = (http==null? "http" : http)+"://" + netConfigure.getHost() + ":"
						+(port==null? "8080" : port) + "/failure.png";
			}
		}
		return url;
	}
	/**
	 * Returns null without a NetConfigure; both branches put fName after /YoChongServlet/.
	 * Examples: isHttps false and header null gives http on port 8080; isHttps true with
	 * isUseHttps true gives https; isHttps false with header " https " still gives https, because
	 * the header is trimmed before the check.
	 */
	public static String getURL(String fName, boolean isHttps) {
		String url = null;

		if(netConfigure != null) {
			String http = netConfigure.getHeader();
			String port = netConfigure.getPort();
			String ports = netConfigure.getHttpsPort();
			if(((isHttps && !netConfigure.isUseHttps())||!isHttps)&&(http==null||!http.trim().equals("https"))) {    //未要求https或配置不允许使用https，且协议头不是https时使用http协议
				url = (http==null? "http" : http)+"://" + netConfigure.getHost() + ":"+(port==null? "8080" : port) + "/YoChongServlet/"+fName;
			} else {    //https使用8443端口，http使用8080端口
				url = "https://" + netConfigure.getHost() + ":"+(ports==null? "8443" : ports)  + "/YoChongServlet/"+fName;
			}
		}
		return url;
	}
}
