/*
 * Data holder for a user's profile page: account, nickname, photo path, pet text, like total,
 * theme total and a list of theme entries.
 */
package com.zalralio.model;

import java.util.List;

/**
 * A user's profile with up to the latest themes, from LoginServlet "FetchDetail".
 */
public class UserDetailModel extends BaseModel {

	/**
	 * Changing this value makes earlier serialized copies fail to load.
	 */
	private static final long serialVersionUID = 5475270654777870840L;
	private String account;//账号
	private String nickname;//昵称
	private String photo;//头像路径
	private String myPet;//宠物
	private int agreeCount;//积赞
	/**
	 * A separate counter; nothing here ties it to the size of themes.
	 */
	private int themeCount;//主题总数
	/**
	 * Null until set and stored by reference.
	 */
	private List<MyThemeModel> themes;//主题列表

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getMyPet() {
		return myPet;
	}

	public void setMyPet(String myPet) {
		this.myPet = myPet;
	}

	public int getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	public int getThemeCount() {
		return themeCount;
	}

	public void setThemeCount(int themeCount) {
		this.themeCount = themeCount;
	}

	public List<MyThemeModel> getThemes() {
		return themes;
	}

	public void setThemes(List<MyThemeModel> themes) {
		this.themes = themes;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
