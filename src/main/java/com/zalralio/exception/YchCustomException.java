/*
 * Exception with no state of its own; every constructor hands its message and cause to
 * YchException unchanged, and an Exception argument binds to the last overload.
 */
package com.zalralio.exception;

import com.zalralio.base.YchException;

public class YchCustomException extends YchException {

	private static final long serialVersionUID = 8098280615431485944L;

	public YchCustomException() {
		super();
	}

	public YchCustomException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public YchCustomException(String detailMessage) {
		super(detailMessage);
	}

	public YchCustomException(Throwable throwable) {
		super(throwable);
	}
	
	public YchCustomException(Exception e){
		super(e);
	}

}
