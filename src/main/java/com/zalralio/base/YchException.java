/*
 * Checked exception that passes an optional message and cause straight to the matching
 * constructors of Exception.
 */
package com.zalralio.base;

public class YchException extends Exception {
	private static final long serialVersionUID = -591191006370240757L;

	public YchException() {
	}

	public YchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public YchException(String detailMessage) {
		super(detailMessage);
	}

	public YchException(Throwable throwable) {
		super(throwable);
	}
}
