/*
 * Data holder for one reply: theme id, replying user id, reply text, reply time and a remark.
 */
package com.zalralio.model;

import java.util.Date;

/**
 * A reply to a theme, as sent with ThemeServlet "CreateReply".
 */
public class ThemeReplyModel extends BaseModel {

	/**
	 * Keep this value unless older serialized replies may be discarded.
	 */
	private static final long serialVersionUID = 968196408185819179L;
	private long themeid;//主题编号
	private long userid;//回复人
	private String talktext;//回复内容
	/**
	 * A java.util.Date, unlike the String dates of the theme models; Date is mutable and the
	 * setter stores the caller's object.
	 */
	private Date recoverydate;//回复时间
	private String remark;//备注

	public long getThemeid() {
		return themeid;
	}

	public void setThemeid(long themeid) {
		this.themeid = themeid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getTalktext() {
		return talktext;
	}

	public void setTalktext(String talktext) {
		this.talktext = talktext;
	}

	public Date getRecoverydate() {
		return recoverydate;
	}

	public void setRecoverydate(Date recoverydate) {
		this.recoverydate = recoverydate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
