/*
 * Represents a user account record, filled through a sixteen-argument constructor, through
 * setters, or by fromJson, which copies whichever known keys a JSONObject holds.
 * getCurrentClassName reports the runtime class name, so a subclass reports its own name. The two
 * path fields, photopath and petphotopath, are not constructor parameters and are set only by
 * their setters or by fromJson.
 */
package com.zalralio.model;

import java.util.Date;

import com.zalralio.common.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel {

	private static final long serialVersionUID = -6213891217662779197L;
	private long id;//long 编号
	private long account; //long 账号
	private String nickname;//String 昵称
	private String password;//String 密码
	private long photo; //long 头像
	private int sex; //int 性别
	private int age; //int 年龄
	private String name;//String 姓名
	private String address;//String 地址
	private String mobile;//String 手机
	private String email;//String 邮箱
	/**
	 * Stays null unless the constructor, the setter or fromJson supplies a value.
	 */
	private Date registerdate;//date 记录时间
	private String maxim; //String 格言
	private String hobby; //String  爱好
	private String remark; //String  备注
	private long petphoto; //long 宠物头像
	/**
	 * The full constructor does not set this field, so it starts null until setPhotopath or
	 * fromJson assigns it.
	 */
	private String photopath;//String 头像路径
	private String petphotopath;//String 宠物头像路径

	/**
	 * There is no explicit super() call, but the superclass no-argument constructor still runs
	 * implicitly; photopath and petphotopath are left null.
	 */
	public UserModel(long id, long account, String nickname, String password,
			long photo, int sex, int age, String name, String address,
			String mobile, String email, Date registerdate, String maxim,
			String hobby, String remark, long petphoto) {
		this.id = id;
		this.account = account;
		this.nickname = nickname;
		this.password = password;
		this.photo = photo;
		this.sex = sex;
		this.age = age;
		this.name = name;
		this.address = address;
		this.mobile = mobile;
		this.email = email;
		this.registerdate = registerdate;
		this.maxim = maxim;
		this.hobby = hobby;
		this.remark = remark;
		this.petphoto = petphoto;
	}

	public UserModel() {
		super();
	}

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getPhoto() {
		return photo;
	}

	public void setPhoto(long photo) {
		this.photo = photo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getRegisterdate() {
		return registerdate;
	}

	public void setRegisterdate(Date registerdate) {
		this.registerdate = registerdate;
	}

	public String getMaxim() {
		return maxim;
	}

	public void setMaxim(String maxim) {
		this.maxim = maxim;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getPetphoto() {
		return petphoto;
	}

	public void setPetphoto(long petphoto) {
		this.petphoto = petphoto;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public String getPetphotopath() {
		return petphotopath;
	}

	public void setPetphotopath(String petphotopath) {
		this.petphotopath = petphotopath;
	}

	@Override
	protected String getCurrentClassName() {
		// Uses the runtime class, so a plain instance returns com.zalralio.model.UserModel and a
		// subclass instance returns the subclass's fully qualified name.
		return this.getClass().getName();
	}

	/**
	 * Merges a JSON object into this instance in place. Each key is checked with has, so an absent
	 * key leaves the current field untouched. Each read sits in its own try, so a value the getter
	 * cannot convert only prints a stack trace and leaves that one field unchanged while the
	 * remaining keys are still read. For example, {"id":5,"sex":"x"} sets id to 5, fails on sex,
	 * and keeps every other field as it was. A null argument throws NullPointerException at the
	 * first has call.
	 */
	public void fromJson(JSONObject json) {
		if (json.has("id")) {
			try {
				this.id = json.getLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("account")) {
			try {
				this.account = json.getLong("account");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("nickname")) {
			try {
				this.nickname = json.getString("nickname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("password")) {
			try {
				this.password = json.getString("password");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("photo")) {
			try {
				this.photo = json.getLong("photo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("sex")) {
			try {
				this.sex = json.getInt("sex");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("age")) {
			try {
				this.age = json.getInt("age");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("name")) {
			try {
				this.name = json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("address")) {
			try {
				this.address = json.getString("address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("mobile")) {
			try {
				this.mobile = json.getString("mobile");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("email")) {
			try {
				this.email = json.getString("email");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// One try covers both the checks and the conversion, so a JSONException here skips only
		// registerdate. Only JSONException is caught, so any other exception from the conversion
		// or the cast propagates out of fromJson.
		try {
			// An empty string or the text "null" leaves registerdate unchanged and never reaches
			// the converter. Any other string goes to JsonUtils.StringToBasicType with the target
			// type name java.util.Date, and the result is cast to Date.
			if (json.has("registerdate") && !json.getString("registerdate").equals("") && !json.getString("registerdate").equals("null")) 
				this.registerdate = (Date) JsonUtils.StringToBasicType(json.getString("registerdate"), "java.util.Date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json.has("maxim")) {
			try {
				this.maxim = json.getString("maxim");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("hobby")) {
			try {
				this.hobby = json.getString("hobby");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("petphoto")) {
			try {
				this.petphoto = json.getLong("petphoto");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("remark")) {
			try {
				this.remark = json.getString("remark");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The path fields have no constructor parameter, so these two reads and their setters are
		// the only ways to fill them.
		if (json.has("photopath")) {
			try {
				this.photopath = json.getString("photopath");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (json.has("petphotopath")) {
			try {
				this.petphotopath = json.getString("petphotopath");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
