/*
 * Carries a request failure to error listeners; the constructor taking a reply builds the message
 * from its status, so a 404 reads "HTTP 404".
 */
package com.zalralio.network.volley.base;

/**
 * 请求失败的基类异常。networkResponse 为服务器的原始应答（无应答时为 null）。
 */
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError() {
		super();
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		super("HTTP " + response.statusCode);
		networkResponse = response;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
