/*
 * Holder with final fields for one reply; the data array and header map are kept as passed, not
 * copied.
 */
package com.zalralio.network.volley.base;

import java.util.Map;

/**
 * 服务器的原始应答：状态码、内容字节和应答头。
 */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
