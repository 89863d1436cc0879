/*
 * Reads and writes string values in named SharedPreferences stores opened with MODE_PRIVATE. The
 * two-argument methods use appConfigFile, and the others take a store name. Stores are opened
 * through the object ResourceUtils.getApp() returns or through a given YchActivity. Because
 * getSharedPreferences names are shared across the app, the same name reaches the same store
 * either way.
 */
package com.zalralio.common;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zalralio.base.YchActivity;
import com.zalralio.base.YchBase;

public class PreferenceUtils extends YchBase {
	/**
	 * 配置的所有信息
	 */
	/**
	 * 贯穿整个应用程序的配置信息文件名
	 */
	public static final String APPCONFIGFILE = "appConfigFile";
	/**
	 * 地图其他信息文件名
	 */
	public static final String MAPCONFIGFILE = "mapConfigFile";
	/**
	 * 搜索历史
	 */
	public static final String SEARCHHISTORY = "searchhistory";
	/**
	 * 默认信息(应用程序第一次启动时存放地址)
	 */
	public static final String DEFAULTCONFIGFILE = "defaultConfigFile";
	
	
	public static void writeAppPreference(String key, String value) {
		writeAppPreference(APPCONFIGFILE, key, value);
	}
	
	public static String readAppPreference(String key) {
		return readAppPreference(APPCONFIGFILE, key);
	}
	
	public static void writeAppPreference(String fileName, String key, String value) {
		SharedPreferences pref = obtainAppPreference(fileName);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes before returning, and its boolean result is not checked.
		editor.commit();
	}
	
	public static String readAppPreference(String fileName, String key) {
		String rtnValue = null;
		SharedPreferences pref = obtainAppPreference(fileName);
		if (pref != null) {
			// A missing key reads as "", not null; null comes back only if pref itself is null.
			rtnValue = pref.getString(key, "");
		}
		return rtnValue;
	}
		
	/**
	 * 取全体的配置文件
	 * @return
	 */
	public static SharedPreferences obtainAppPreference(String cfgName) {
		return ResourceUtils.getApp().getSharedPreferences(cfgName, Activity.MODE_PRIVATE);
	}
	
	public static SharedPreferences obtainWinPreference(YchActivity activity, String cfgName) {
		return activity.getSharedPreferences(cfgName, Activity.MODE_PRIVATE);
	}
	
	public static SharedPreferences getConfig() {
		return obtainAppPreference(APPCONFIGFILE);
	}
	
	public static SharedPreferences getSearchHistory(YchActivity activity) {
		return obtainWinPreference(activity, SEARCHHISTORY);
	}
	
	public static SharedPreferences getMapSearchHistory(YchActivity activity) {
		return obtainWinPreference(activity, MAPCONFIGFILE);
	}
	
	public static SharedPreferences getDefaultHistory(YchActivity activity) {
		return obtainWinPreference(activity, DEFAULTCONFIGFILE);
	}
}
