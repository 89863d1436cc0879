/*
 * Data holder for one full theme: its texts, publisher id, date, main picture path, reward,
 * support count and lists of pictures and replies.
 */
package com.zalralio.model;

import java.util.List;

/**
 * One theme with its pictures and replies (ThemeServlet "Fetch"); also the model sent by "Create" / "CreateLoss".
 */
public class ThemeModel extends BaseModel {

	/**
	 * Keep this value when changing fields in compatible ways, or earlier serialized copies stop
	 * loading.
	 */
	private static final long serialVersionUID = 3956957380441106266L;
	private String title;//标题
	private String etext;//内容
	/**
	 * Only a numeric user id here, where ThemeItem also carries the publisher's nickname and
	 * photo.
	 */
	private long publishuser;//发布人
	/**
	 * Text form; FormatUtils.dateView turns millisecond or full timestamp strings into
	 * minute-precision display text.
	 */
	private String publishdate;//发布时间
	private String mainpicpath;//主图路径
	private double prize;//报酬
	private int supportsum;//点赞数
	/**
	 * Both lists are null until set and are stored by reference, not copied.
	 */
	private List<ThemePicturesModel> pictures;//图片列表
	private List<TopicAnswerSnapModel> replys;//回复列表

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

	public long getPublishuser() {
		return publishuser;
	}

	public void setPublishuser(long publishuser) {
		this.publishuser = publishuser;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getMainpicpath() {
		return mainpicpath;
	}

	public void setMainpicpath(String mainpicpath) {
		this.mainpicpath = mainpicpath;
	}

	public double getPrize() {
		return prize;
	}

	public void setPrize(double prize) {
		this.prize = prize;
	}

	public int getSupportsum() {
		return supportsum;
	}

	public void setSupportsum(int supportsum) {
		this.supportsum = supportsum;
	}

	public List<ThemePicturesModel> getPictures() {
		return pictures;
	}

	public void setPictures(List<ThemePicturesModel> pictures) {
		this.pictures = pictures;
	}

	public List<TopicAnswerSnapModel> getReplys() {
		return replys;
	}

	public void setReplys(List<TopicAnswerSnapModel> replys) {
		this.replys = replys;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
