/*
 * Data holder for one theme row: id, category code, texts, publisher details, counters, reward
 * amount and picture list, all plain fields with getters and setters.
 */
package com.zalralio.model;

import java.util.List;

/**
 * One row of a theme list (ThemeServlet "FetchList", "FetchMine", "FetchMore").
 */
public class ThemeItem extends BaseModel {

	/**
	 * Keep this value when changing fields in compatible ways, or earlier serialized rows stop
	 * loading.
	 */
	private static final long serialVersionUID = 892723338049442008L;
	private long id;//主题编号
	/**
	 * The setter accepts any int; nothing here checks it against the listed codes.
	 */
	private int category;//类别 1:交流 2:走失
	private String title;//标题
	private String etext;//内容
	private long publisher;//发布人
	private String nickname;//发布人昵称
	private String photo;//发布人头像路径
	/**
	 * Kept as text, not a Date; FormatUtils.dateView can show millisecond or "yyyy-MM-dd HH:mm:ss"
	 * values as "yyyy-MM-dd HH:mm".
	 */
	private String publishdate;//发布时间
	/**
	 * Counters read 0 when never set.
	 */
	private int readsum;//浏览数
	private int countsum;//回复数
	private int agreenum;//点赞数
	/**
	 * A double; FormatUtils.FormatAmount gives it two decimals for display.
	 */
	private double prize;//报酬
	/**
	 * Null until set; the list is stored by reference, so the caller's later edits show through.
	 */
	private List<ThemePicturesModel> pictures;//图片列表

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEtext() {
		return etext;
	}

	public void setEtext(String etext) {
		this.etext = etext;
	}

	public long getPublisher() {
		return publisher;
	}

	public void setPublisher(long publisher) {
		this.publisher = publisher;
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

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public int getReadsum() {
		return readsum;
	}

	public void setReadsum(int readsum) {
		this.readsum = readsum;
	}

	public int getCountsum() {
		return countsum;
	}

	public void setCountsum(int countsum) {
		this.countsum = countsum;
	}

	public int getAgreenum() {
		return agreenum;
	}

	public void setAgreenum(int agreenum) {
		this.agreenum = agreenum;
	}

	public double getPrize() {
		return prize;
	}

	public void setPrize(double prize) {
		this.prize = prize;
	}

	public List<ThemePicturesModel> getPictures() {
		return pictures;
	}

	public void setPictures(List<ThemePicturesModel> pictures) {
		this.pictures = pictures;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
