/*
 * Logs exceptions and messages at error level under one tag; String.valueOf turns null into
 * "null".
 */
package com.zalralio.frame;

import android.util.Log;

/**
 * 异常收集:写入日志。
 */
public class ExceptionManager {

	private static final String TAG = "YchException";

	public static void collectException(Throwable ex) {
		Log.e(TAG, String.valueOf(ex), ex);
	}

	public static void collectException(String message) {
		Log.e(TAG, String.valueOf(message));
	}

}
