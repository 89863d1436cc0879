/*
 * Holds the display data for one answer: author photo, nickname, publish time and text, plus an
 * agree count and a reply user number that only their setters fill in.
 */
package com.zalralio.model;


/**
 * One answer under a topic.
 */
public class TopicAnswerSnapModel extends BaseModel {

	private String photoUrl;
	private String nick;
	/**
	 * Stored as given, never parsed here, so its format is whatever the caller supplies.
	 */
	private String publishTime;
	private String topicContent;
	private int agreenum;//点赞数
	private long replyUserId;//回复人编号
	
	/**
	 * Sets only the four text fields, so agreenum and replyUserId keep their default 0 until their
	 * setters run, and a 0 then cannot be told apart from a real zero.
	 */
	public TopicAnswerSnapModel(String photoUrl, String nick,
			String publishTime, String topicContent) {
		super();
		this.photoUrl = photoUrl;
		this.nick = nick;
		this.publishTime = publishTime;
		this.topicContent = topicContent;
	}
	
	/**
	 * Leaves every string null and both numbers at 0.
	 */
	public TopicAnswerSnapModel() {
		super();
	}


	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPublishTime() {
		return publishTime;
	}
	
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	
	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public int getAgreenum() {
		return agreenum;
	}

	public void setAgreenum(int agreenum) {
		this.agreenum = agreenum;
	}

	/**
	 * Returns 0 when no reply user was set, since the field is a primitive long and can never be
	 * null.
	 */
	public long getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(long replyUserId) {
		this.replyUserId = replyUserId;
	}

	/**
	 * Returns null.
	 */
	@Override
	protected String getCurrentClassName() {
		return null;
	}

	
	
	
	
}
