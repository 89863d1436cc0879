/*
 * Error type that keeps the refused NetworkResponse for inspection.
 */
package com.zalralio.network.volley.base;

/**
 * 服务器拒绝授权（HTTP 401/403）。
 */
public class AuthFailureError extends VolleyError {
	public AuthFailureError(NetworkResponse response) {
		super(response);
	}
}
