/*
 * Carries one pet type's data: an int id, a name, a photo string plus a separate int photoResid,
 * and three int scores for intelligence, noise and room smell. Fields are set only by the full
 * constructor or by the setters, and nothing bounds the scores.
 */
package com.zalralio.model;


public class PetTypeSnapModel extends BaseModel {

	private int petId;
	private String petName;
	private String photo;
	private int intelligence;	// 智力
	private int noisy;			// 噪音
	private int taste;			// 房间气味
	
	/**
	 * Kept beside the photo string; the two fields are independent, and neither is derived from
	 * the other.
	 */
	private int photoResid;
	
	public PetTypeSnapModel(int petId, String petName,
			String photo, int intelligence, int noisy, int taste,
			int photoResid) {
		super();
		this.petId = petId;
		this.petName = petName;
		this.photo = photo;
		this.intelligence = intelligence;
		this.noisy = noisy;
		this.taste = taste;
		this.photoResid = photoResid;
	}

	/**
	 * Leaves the name and photo null and every int at zero; super() still runs implicitly.
	 */
	public PetTypeSnapModel() {
	}
	
	public int getPetId() {
		return petId;
	}

	public void setPetId(int petId) {
		this.petId = petId;
	}

	public String getPetName() {
		return petName;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getIntelligence() {
		return intelligence;
	}
	
	public void setIntelligence(int intelligence) {
		this.intelligence = intelligence;
	}

	public int getNoisy() {
		return noisy;
	}

	public void setNoisy(int noisy) {
		this.noisy = noisy;
	}

	public int getTaste() {
		return taste;
	}

	public void setTaste(int taste) {
		this.taste = taste;
	}

	public int getPhotoResid() {
		return photoResid;
	}

	public void setPhotoResid(int photoResid) {
		this.photoResid = photoResid;
	}

	/**
	 * Returns null.
	 */
	@Override
	protected String getCurrentClassName() {
		return null;
	}
	
	
}
