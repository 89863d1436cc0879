/*
 * Uploads one local file to the upload servlet on a background thread and reports the outcome to
 * an UploadResult through a Handler. uploadImage is the entry point: it keys each runnable by a
 * hash of its fields in a shared synchronized map, so an identical upload already in flight is not
 * started twice. run removes the key when it finishes, on success or failure. It sends the file
 * bytes as the POST body with the metadata in the query string, then posts message 1 with the
 * reply text or message 2 with an error string.
 */
package com.zalralio.common;

import android.os.Handler;
import android.os.Message;

import com.zalralio.network.volley.VolleyFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传类
 * 
 */
public class UploadRunnable implements Runnable {
	
	public static void uploadImage(UploadRunnable runnable, UploadResult result) {
		if (runnable != null) {
			// The result listener is set even when the upload is skipped as a duplicate; only a
			// new serial id gets its own thread.
			runnable.setUploadResult(result);
			if (!runnables.containsKey(runnable.getSerialId())) {
				runnables.put(runnable.getSerialId(), runnable);
				new Thread(runnable).start();
			}
		}
	}

	/**
	 * Shared by all instances and touched from both the calling thread and the upload threads,
	 * hence the synchronized wrapper.
	 */
	private static Map<String, UploadRunnable> runnables = Collections.synchronizedMap(new HashMap<String, UploadRunnable>());

	private UploadResult result;

	public void setUploadResult(
			UploadResult result) {
		this.result = result;
	}

	/**
	 * The no-argument constructor binds the handler to the Looper of the thread that builds the
	 * runnable, so build it on the main thread for the callbacks to run there. A what of 1 carries
	 * the server reply and a what of 2 carries an error text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (result != null) {
					String js = msg.obj.toString();
					try {
						// A success reply must be JSON with imageUrl and imageId; a missing or
						// malformed field becomes upLoadError with the parse message.
						JSONObject json = new JSONObject(js);
						result.upLoadFinish(json.getString("imageUrl"),
								json.getLong("imageId"));
					} catch (JSONException e) {
						e.printStackTrace();
						result.upLoadError(e.getMessage());
					}
				}
			} else if (msg.what == 2) {
				if (result != null) {
					String error = msg.obj.toString();
					result.upLoadError(error);
				}
			}
		};
	};

	private long userId;
	private String sign;
	private long id;
	private String suffix;
	private long imageSize;
	private String source;

	public UploadRunnable() {

	}

	public UploadRunnable(long userId, String sign, long id, String suffix,
			long imageSize, String source) {
		this.userId = userId;
		this.sign = sign;
		this.id = id;
		this.suffix = suffix;
		this.imageSize = imageSize;
		this.source = source;
	}

	public String getSerialId() {
		// Joins every field in a fixed order and hashes the result with Md5Utils.encryption, so
		// runnables with equal values share a key. Changing a field after uploadImage changes the
		// key that run later removes.
		String ids = new StringBuilder(String.valueOf(userId)).append(sign)
				.append(id).append(suffix).append(imageSize).append(source)
				.toString();
		return Md5Utils.encryption(ids);
	}

	@Override
	public void run() {
		String url = getUploadUrl();
		Message msg = handler.obtainMessage();
		String errorMsg = "";
		try {
			URL u = new URL(url);
			HttpURLConnection hc = (HttpURLConnection) u.openConnection();
			hc.setRequestProperty("content-type", "text/html");
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setRequestMethod("POST");
			hc.connect();

			OutputStream outStrm = hc.getOutputStream();
			// The file named by source is streamed in 2048-byte chunks as the raw request body,
			// with no multipart framing.
			InputStream ins = new FileInputStream(new File(source));

			int len = 0;
			byte[] rd = new byte[2048];
			while ((len = ins.read(rd)) > 0) {
				outStrm.write(rd, 0, len);
			}
			ins.close();
			if (handler != null) {
				// Reading the input stream completes the request and makes the response code
				// available.
				InputStream is = hc.getInputStream();
				int res = hc.getResponseCode();
				if (res == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					try {
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						msg.what = 1;
						msg.obj = sb.toString();
						msg.sendToTarget();

						if (runnables != null
								&& runnables.containsKey(getSerialId())) {
							runnables.remove(getSerialId());
						}
						// Returns early so the error message at the end is not also sent.
						return;
					} catch (IOException e) {
						errorMsg = e.getMessage();
						e.printStackTrace();
					} finally {
						try {
							is.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				} else {
					is.close();
					// A non-200 status becomes an error text such as "HTTP 500".
					errorMsg = "HTTP " + res;
				}
			}
		} catch (MalformedURLException e) {
			errorMsg = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			errorMsg = e.getMessage();
			e.printStackTrace();
		}

		// Every failure path ends here (bad URL, I/O error, non-200 status or a failed read), with
		// errorMsg holding the reason.
		msg.what = 2;
		msg.obj = errorMsg;
		msg.sendToTarget();
		if (runnables != null && runnables.containsKey(getSerialId())) {
			runnables.remove(getSerialId());
		}
	}

	public String getUploadUrl() {
		String urls = VolleyFrame.getURL("UploadServlet");
		
		// Builds the query from userId, sign, id, suffix and imageSize; a null sign or suffix
		// becomes an empty value.
		return new StringBuilder(String.valueOf(urls)).append("?user=").append(userId)
				.append("&sign=").append(sign != null ? sign : "")
				.append("&id=").append(id).append("&suffix=").append(suffix != null ? suffix : "")
				.append("&imageSize=").append(imageSize).toString();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public long getImageSize() {
		return imageSize;
	}

	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public interface UploadResult {
		void upLoadFinish(String imageUrl, long imageId);

		void upLoadError(String str);
	}
}
