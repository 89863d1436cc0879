/*
 * Wraps one picture path; the one-argument constructor sets it directly, while the empty one
 * leaves it null for setter-based filling.
 */
package com.zalralio.model;

/**
 * One picture of a theme, by its path on the server.
 */
public class ThemePicturesModel extends BaseModel {

	private static final long serialVersionUID = 7674918311415852851L;
	private String picpath;//图片路径

	public ThemePicturesModel() {
		super();
	}

	public ThemePicturesModel(String picpath) {
		super();
		this.picpath = picpath;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
