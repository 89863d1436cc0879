/*
 * Data holder for a version offer: integer version id, display name and package URL.
 */
package com.zalralio.model;

/**
 * Newest version offered by UpgradeHttpServlet.
 */
public class VersionModel extends BaseModel {

	/**
	 * Changing this value makes earlier serialized copies fail to load.
	 */
	private static final long serialVersionUID = 2080241222855773941L;
	/**
	 * An int, the same type as the newVersionCode held by UpgradeStatusModel.
	 */
	private int versionid;//版本号
	private String versionname;//版本名称
	private String url;//安装包地址

	public int getVersionid() {
		return versionid;
	}

	public void setVersionid(int versionid) {
		this.versionid = versionid;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
