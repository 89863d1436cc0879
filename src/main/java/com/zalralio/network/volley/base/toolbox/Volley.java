/*
 * Builds the request queue on a Network backed by HttpURLConnection. Each request opens a
 * connection with 10 s connect and read timeouts, copies its headers and writes a body for POST.
 * The whole reply is read into memory, and status codes and I/O failures are mapped to VolleyError
 * subclasses that RequestQueue reports on the main thread.
 */
package com.zalralio.network.volley.base.toolbox;

import android.content.Context;

import com.zalralio.network.volley.base.AuthFailureError;
import com.zalralio.network.volley.base.Network;
import com.zalralio.network.volley.base.NetworkError;
import com.zalralio.network.volley.base.NetworkResponse;
import com.zalralio.network.volley.base.NoConnectionError;
import com.zalralio.network.volley.base.Request;
import com.zalralio.network.volley.base.RequestQueue;
import com.zalralio.network.volley.base.ServerError;
import com.zalralio.network.volley.base.TimeoutError;
import com.zalralio.network.volley.base.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Volley {
	private static final int THREAD_POOL_SIZE = 4;
	private static final int TIMEOUT_MS = 10 * 1000;

	/**
	 * 新建一个经 HttpURLConnection 访问网络的请求队列。
	 */
	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue(new UrlConnectionNetwork(), THREAD_POOL_SIZE);
	}

	private static class UrlConnectionNetwork implements Network {

		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				conn.setUseCaches(false);
				conn.setDoInput(true);
				// Headers are copied as given; for a POST with a body, Content-Type is set after
				// this loop and replaces any value set here.
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				// GET 不带请求体，只有 POST 写出 getBody()
				if (request.getMethod() == Request.Method.POST) {
					conn.setRequestMethod("POST");
					byte[] body = request.getBody();
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", request.getBodyContentType());
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
				} else {
					// Every method other than POST is sent as GET.
					conn.setRequestMethod("GET");
				}

				int status = conn.getResponseCode();
				if (status == -1) {
					throw new IOException("Not a valid HTTP response");
				}
				// HttpURLConnection throws from getInputStream for codes of 400 and above, so
				// those bodies come from getErrorStream, which may be null and then yields an
				// empty array.
				byte[] data = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
				// Case-insensitive keys let parseCacheHeaders find "Date" however the server
				// spells it; the status line's null key is skipped and only the first value of a
				// repeated header is kept.
				Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					if (header.getKey() != null && !header.getValue().isEmpty()) {
						headers.put(header.getKey(), header.getValue().get(0));
					}
				}
				NetworkResponse response = new NetworkResponse(status, data, headers);
				// 401 and 403 are tested before the general 400+ check so they surface as
				// AuthFailureError rather than ServerError; both carry the full reply.
				if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
					throw new AuthFailureError(response);
				}
				if (status >= 400) {
					throw new ServerError(response);
				}
				return response;
			} catch (SocketTimeoutException e) {
				throw new TimeoutError();
			} catch (ConnectException e) {
				throw new NoConnectionError(e);
			} catch (UnknownHostException e) {
				throw new NoConnectionError(e);
			} catch (IOException e) {
				throw new NetworkError(e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[4096];
					int count;
					while ((count = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
			}
			return bytes.toByteArray();
		}
	}
}
