/*
 * Holds one post's display data: an author photo string and name, a Date, a title, body text, a
 * list of image strings and two int counters, all reached through plain getters and setters with
 * no checks. The full constructor and the setters store references as given, so the list and the
 * Date stay shared with whoever passed them in. The no-argument constructor leaves every reference
 * null and both counters at zero.
 */
package com.zalralio.model;


import java.util.Date;
import java.util.List;

public class InterSnapModel extends BaseModel {

	private String auther_photo;
	private String auther_name;
	private Date auther_time;
	private String interTitle;
	private String interContent;
	/**
	 * The getter returns this same list reference, so changes made through the returned list alter
	 * the model's state.
	 */
	private List<String> interImages;
	private int readCount;
	private int reBackCount;
	
	
	public InterSnapModel(String auther_photo, String auther_name, Date auther_time,
			String interTitle, String interContent, List<String> interImages, int readCount,
			int reBackCount) {
		super();
		this.auther_photo = auther_photo;
		this.auther_name = auther_name;
		this.auther_time = auther_time;
		this.interTitle = interTitle;
		this.interContent = interContent;
		this.interImages = interImages;
		this.readCount = readCount;
		this.reBackCount = reBackCount;
	}
	
	public InterSnapModel() {
		super();
	}

	public String getAuther_photo() {
		return auther_photo;
	}

	public void setAuther_photo(String auther_photo) {
		this.auther_photo = auther_photo;
	}

	public String getAuther_name() {
		return auther_name;
	}

	public void setAuther_name(String auther_name) {
		this.auther_name = auther_name;
	}

	public Date getAuther_time() {
		return auther_time;
	}

	public void setAuther_time(Date auther_time) {
		this.auther_time = auther_time;
	}

	public String getInterTitle() {
		return interTitle;
	}

	public void setInterTitle(String interTitle) {
		this.interTitle = interTitle;
	}

	public String getInterContent() {
		return interContent;
	}
	
	public void setInterContent(String interContent) {
		this.interContent = interContent;
	}
	
	public List<String> getInterImages() {
		return interImages;
	}

	public void setInterImages(List<String> interImages) {
		this.interImages = interImages;
	}

	public int getReadCount() {
		return readCount;
	}
	
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	
	public int getReBackCount() {
		return reBackCount;
	}
	
	public void setReBackCount(int reBackCount) {
		this.reBackCount = reBackCount;
	}

	/**
	 * Returns null for this type, while UserModel reports its runtime class name.
	 */
	@Override
	protected String getCurrentClassName() {
		return null;
	}


	
}
