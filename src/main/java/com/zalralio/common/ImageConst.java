/*
 * Fixed string keys for a user photo, a pet photo and a theme image.
 */
package com.zalralio.common;

public class ImageConst {

	/**
	 * 用户头像
	 */
	public static final String User_photo = "user_photo";
	
	/**
	 * 宠物头像
	 */
	public static final String User_pet_photo = "user_pet_photo";
	
	/**
	 * 主题图片的存储地址
	 */
	public static final String Theme_photo = "theme_photo";
}
