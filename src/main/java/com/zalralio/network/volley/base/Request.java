/*
 * Base of a network request: fixed method, URL and error listener, overridable headers and form
 * parameters, and getBody turning those parameters into a UTF-8 form body, while subclasses parse
 * the response and deliver the typed result.
 */
package com.zalralio.network.volley.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * 一个网络请求。子类负责解析应答（parseNetworkResponse，工作线程中）和回调结果（deliverResponse，主线程中）。
 */
public abstract class Request<T> {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	private final int mMethod;
	private final String mUrl;
	private final Response.ErrorListener mErrorListener;

	public Request(int method, String url, Response.ErrorListener listener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * 附加的请求头，默认没有。
	 */
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The empty map is immutable, so subclasses that need headers override this rather than
		// adding to it.
		return Collections.emptyMap();
	}

	/**
	 * POST 的表单参数，默认没有（null）。
	 */
	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * 把 getParams() 编码成 a=1&b=2 形式的请求体；没有参数时为 null。
	 */
	public byte[] getBody() throws AuthFailureError {
		Map<String, String> params = getParams();
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder encoded = new StringBuilder();
		try {
			// Parameter order follows the map's iteration order, and URLEncoder turns spaces into
			// '+', so {a="1 2", b="x"} gives "a=1+2&b=x".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (encoded.length() > 0) {
					encoded.append('&');
				}
				encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				encoded.append('=');
				encoded.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return encoded.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(T response);

	public void deliverError(VolleyError error) {
		// Without a listener, errors are dropped.
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
