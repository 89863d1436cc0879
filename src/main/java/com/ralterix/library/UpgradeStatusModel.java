/*
 * Plain holder for the result of an upgrade check: whether an upgrade is offered, whether it is
 * forced, where the package is and which version it brings.
 */
package com.ralterix.library;

/**
 * 升级状态信息
 * 
 */
public class UpgradeStatusModel {
	/** 不允许(无需)升级 */
	public static final int REFUSE = 0;
	/** 允许升级 */
	public static final int ALLOW = 1;

	/** 升级状态 REFUSE / ALLOW */
	private int status = REFUSE;
	/** 是否强制升级 */
	private boolean powerUpgrade;
	/** 安装包下载地址 */
	private String targetURL;
	/**
	 * Version code and display name of the offered build; they stay 0 and null until set.
	 */
	private int newVersionCode;
	private String newVersionName;

	/**
	 * A fresh object reads REFUSE, so an unfilled model means no upgrade; setStatus stores any int
	 * it is given.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isPowerUpgrade() {
		return powerUpgrade;
	}

	public void setPowerUpgrade(boolean powerUpgrade) {
		this.powerUpgrade = powerUpgrade;
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}

	public int getNewVersionCode() {
		return newVersionCode;
	}

	public void setNewVersionCode(int newVersionCode) {
		this.newVersionCode = newVersionCode;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

}
