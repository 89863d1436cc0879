/*
 * Exception for file failures, such as the one HomeFragment catches from FileUtils.saveConfig;
 * each constructor only forwards message and cause to YchException.
 */
package com.zalralio.exception;

import com.zalralio.base.YchException;

public class YchFileException extends YchException {

	private static final long serialVersionUID = 947924586660931461L;

	public YchFileException() {
		super();
	}

	public YchFileException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public YchFileException(String detailMessage) {
		super(detailMessage);
	}

	public YchFileException(Throwable throwable) {
		super(throwable);
	}
	
	public YchFileException(Exception e){
		super(e);
	}

}
