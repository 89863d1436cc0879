/*
 * Static helpers for an upgrade flow: string entries in a named private SharedPreferences file, a
 * file rename that replaces its target, and screen width and dp-to-pixel conversions taken from
 * the context's display metrics.
 */
package com.ralterix.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 升级用工具:偏好设置、文件改名、屏幕尺寸
 * 
 */
public class UpgradeUtils {

	public static void writePreference(Context context, String fileName, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before returning, so a read right after sees the value.
		editor.commit();
	}

	/**
	 * @return 保存的值,没有时为 null
	 */
	public static String readPreference(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void clearPreference(Context context, String fileName, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 文件改名,目标已存在时先删除
	 * @return 是否成功
	 */
	public static boolean FileRename(String fromPath, String toPath) {
		File from = new File(fromPath);
		File to = new File(toPath);
		// The target is removed first because File.renameTo can fail when the destination already
		// exists.
		if (to.exists()) {
			to.delete();
		}
		return from.renameTo(to);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
