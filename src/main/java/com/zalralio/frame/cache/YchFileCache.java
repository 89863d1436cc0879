/*
 * File-backed text cache for VolleyFrame: each key maps to a file in files/cache named by its MD5
 * hex, and YchFileException is logged, after which reads return null.
 */
package com.zalralio.frame.cache;

import com.zalralio.common.FileUtils;
import com.zalralio.common.Md5Utils;
import com.zalralio.exception.YchFileException;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.frame.YchApplication;
import com.zalralio.network.volley.VolleyFrame;

import java.io.File;

/**
 * 文本缓存：每个 key 一个文件，放在应用 files/cache 目录下，文件名为 key 的 MD5。
 */
public class YchFileCache implements VolleyFrame.FileCache {

	/**
	 * YchApplication.instance must be set before any cache call.
	 */
	private static String getCacheDir() {
		return new File(YchApplication.instance.getFilesDir(), "cache").getPath();
	}

	@Override
	public void setFile(String key, String xml) {
		try {
			// Hashing gives every key a fixed 32-character file name whatever characters the key
			// holds.
			FileUtils.writeFile(FileUtils.getFile(getCacheDir(), Md5Utils.encryption(key)), xml);
		} catch (YchFileException e) {
			ExceptionManager.collectException(e);
		}
	}

	/**
	 * 没有缓存过的 key 返回 null。
	 */
	@Override
	public String getFile(String key) {
		try {
			return FileUtils.readFile(new File(getCacheDir(), Md5Utils.encryption(key)));
		} catch (YchFileException e) {
			ExceptionManager.collectException(e);
			return null;
		}
	}
}
