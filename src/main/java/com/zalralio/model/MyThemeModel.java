/*
 * Holder for one theme entry: numeric id, title and picture path, defaulting to 0 and null.
 */
package com.zalralio.model;

/**
 * One of a user's themes in the profile detail.
 */
public class MyThemeModel extends BaseModel {

	/**
	 * Changing this value makes earlier serialized copies fail to load.
	 */
	private static final long serialVersionUID = 3741603982383516983L;
	private long id;//主题编号
	private String title;//标题
	private String photoUrl;//图片路径

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
