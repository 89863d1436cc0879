/*
 * Holds one lazily created ThemeController, built on the first getinstance call and reused after.
 */
package com.zalralio.feature.interaction.controller;

import com.zalralio.base.YchBase;

/**
 * 在线交流的控制类
 */
public class ThemeController extends YchBase {
	private static ThemeController instance;

	/**
	 * 返回当前类的唯一对象实例
	 */
	public static ThemeController getinstance() {
		if (instance == null) {
			instance = new ThemeController();
		}
		return instance;
	}

}
