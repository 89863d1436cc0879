/*
 * Checks for a newer build and drives the upgrade prompt. upgrade reads the installed version into
 * oldVersion and asks the given UpgradeAccess synchronously for a status. It shows the upgrade
 * dialog only when the status is ALLOW; a manual check otherwise shows an up-to-date notice.
 * Accepting opens DownloadProgressDialog, and declining a forced upgrade exits the process.
 */
package com.ralterix.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 升级
 * 
 */
public class UpgradeProcess {
	
	private PackageInfo oldVersion;

	public void upgrade(final Context context, int channelId,
			UpgradeAccess server, boolean isManual){
		// oldVersion must be set here first, because the upgrade dialog message reads its
		// versionName.
		oldVersion = getCurrentVersion(context);
		final UpgradeStatusModel statusModel = server.getUpgradeStatus(oldVersion.versionCode, channelId);
		if (statusModel != null
				&& statusModel.getStatus() == UpgradeStatusModel.ALLOW) {
			showUpgradeDialog(context, statusModel);
		} else if (isManual) {
			// Automatic checks stay silent when the status is null or not ALLOW.
			String message = "已经是最新版本：  " + oldVersion.versionName;
			showUnUgradeDialog(context, message);
		}
	}
	

	/**
	 * 获取当前的版本号
	 * @param context 当前Activity
	 * @return　当前程序包信息　PackageInfo
	 */
	protected PackageInfo getCurrentVersion(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			// Flags 0 requests the basic package info; a lookup failure leaves the result null.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pi;
	}

	/**
	 * 升级对话框
	 * 
	 * @param context
	 */
	protected void showUpgradeDialog(final Context context,
			final UpgradeStatusModel statusModel) {
		String message = "当前版本：" + oldVersion.versionName + " \n最新版本："
				+ statusModel.getNewVersionName() + " \n\n是否马上升级?";
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.allow_upgrade_dialog_title);
		dialog.setMessage(message);
		dialog.setNegativeButton(R.string.allow_upgrade_dialog_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining a forced upgrade terminates the app; otherwise the button just
						// closes the dialog.
						if (statusModel.isPowerUpgrade()) {
							System.exit(0);
						}
					}
				});
		dialog.setPositiveButton(R.string.allow_upgrade_dialog_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// The download dialog inherits the forced flag, which hides its cancel
						// button and makes any dismissal exit.
						DownloadProgressDialog downloadDialog = new DownloadProgressDialog(
								context, statusModel.getTargetURL(), statusModel.isPowerUpgrade());
						downloadDialog.show();
						dialog.dismiss();
					}
				});
		// Not cancelable, so the back key cannot skip the choice.
		dialog.setCancelable(false);
		dialog.create().show();
	}

	/**
	 * 当前已经是最新版本 对话框
	 */
	protected void showUnUgradeDialog(Context context, String promptInfo) {
		AlertDialog.Builder d = new AlertDialog.Builder(context);
		d.setMessage(promptInfo);
		d.setNegativeButton(R.string.allow_upgrade_dialog_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		d.setCancelable(false);
		d.create().show();
	}
}
