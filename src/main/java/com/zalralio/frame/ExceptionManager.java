package com.zalralio.frame;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常收集:写入日志,并在内存中保留最近的若干条。
 */
public class ExceptionManager {

	private static final String TAG = "YchException";
	/** 保留的最多条数 */
	private static final int MAX_KEPT = 20;
	private static final List<String> recent = new ArrayList<String>();

	public static void collectException(Throwable ex) {
		Log.e(TAG, String.valueOf(ex), ex);
		keep(String.valueOf(ex));
	}

	public static void collectException(String message) {
		Log.e(TAG, String.valueOf(message));
		keep(message);
	}

	private static synchronized void keep(String message) {
		if (recent.size() >= MAX_KEPT) {
			recent.remove(0);
		}
		recent.add(message);
	}

	/**
	 * 最近收集的异常,由旧到新
	 */
	public static synchronized List<String> getRecent() {
		return new ArrayList<String>(recent);
	}

}
