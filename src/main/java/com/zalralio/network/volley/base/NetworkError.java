/*
 * Error type for transport failures, optionally wrapping the underlying cause.
 */
package com.zalralio.network.volley.base;

/**
 * 网络层出错（连接、读写失败）。
 */
public class NetworkError extends VolleyError {
	public NetworkError() {
		super();
	}

	public NetworkError(Throwable cause) {
		super(cause);
	}
}
