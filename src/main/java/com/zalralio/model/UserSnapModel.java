/*
 * Data holder for one nearby-user row: ids, nickname, sex code, motto, photo path and distance.
 */
package com.zalralio.model;

/**
 * Row of the people-nearby list, from LoginServlet "FetchNears".
 */
public class UserSnapModel extends BaseModel {

	/**
	 * Changing this value makes earlier serialized copies fail to load.
	 */
	private static final long serialVersionUID = 8490539026135319669L;
	private long id;//编号
	/**
	 * The account is a long here, while UserDetailModel keeps it as a String.
	 */
	private long account;//账号
	private String nickname;//昵称
	/**
	 * Only 1 has a meaning in the field comment; other values pass through unchanged.
	 */
	private int sex;//性别 1:男
	private String maxim;//格言(宠物类型)
	private String photopath;//头像路径
	/**
	 * A whole number of metres, so 1.5 km is stored as 1500.
	 */
	private int distance;//距离(米)

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAccount() {
		return account;
	}

	public void setAccount(long account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMaxim() {
		return maxim;
	}

	public void setMaxim(String maxim) {
		this.maxim = maxim;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
