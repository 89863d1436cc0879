/*
 * Holds a JSON text body and a success listener; subclasses only parse the reply, and
 * deliverResponse hands the parsed value to the listener on the main thread.
 */
package com.zalralio.network.volley.base.toolbox;

import com.zalralio.network.volley.base.Request;
import com.zalralio.network.volley.base.Response;

import java.io.UnsupportedEncodingException;

/**
 * 以 JSON 文本为请求体的请求，应答类型由子类解析。
 */
public abstract class JsonRequest<T> extends Request<T> {
	private final Response.Listener<T> mListener;
	private final String mRequestBody;

	public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mRequestBody = requestBody;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		try {
			return mRequestBody == null ? null : mRequestBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected; if thrown,
			// RequestQueue reports it as a VolleyError.
			throw new RuntimeException(e);
		}
	}
}
