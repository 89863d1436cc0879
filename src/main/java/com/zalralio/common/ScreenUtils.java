/*
 * Caches display width and height in static fields; both stay 0 until initScreen runs and then
 * keep the values from that call.
 */
package com.zalralio.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸,由 initScreen 记录
 */
public class ScreenUtils {

	private static int screenW;
	private static int screenH;

	public static void initScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	public static int getScreenW() {
		return screenW;
	}

	public static int getScreenH() {
		return screenH;
	}

}
