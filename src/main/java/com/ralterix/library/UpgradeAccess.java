package com.ralterix.library;

/**
 * 升级信息获取接口
 * 
 */
public interface UpgradeAccess {
	/**
	 * 获取当前版本最新升级信息
	 * @param curVersion 当前程序versionCode
	 * @param channelId 当前程序渠道号
	 * @return 升级状态信息model
	 */
	public UpgradeStatusModel getUpgradeStatus(int curVersion, int channelId);

}
