/*
 * Error type built from either the parsing exception or the offending response.
 */
package com.zalralio.network.volley.base;

/**
 * 应答内容无法解析。
 */
public class ParseError extends VolleyError {
	public ParseError(Throwable cause) {
		super(cause);
	}

	public ParseError(NetworkResponse response) {
		super(response);
	}
}
