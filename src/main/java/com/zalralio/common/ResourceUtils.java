/*
 * Static helpers for strings, resources, toasts, dialogs, social sharing and the app upgrade
 * check. All of them resolve through the global YchApplication.instance, so that instance must be
 * set before any of them runs. The upgrade flow has two steps: checkVersion posts a request and
 * turns the JSON reply into a VersionModel. It then hands that model to upgradeApp, which lets
 * UpgradeProcess decide through an UpgradeAccess callback whether the installed build is behind.
 */
package com.zalralio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralterix.library.UpgradeAccess;
import com.ralterix.library.UpgradeProcess;
import com.ralterix.library.UpgradeStatusModel;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.frame.YchApplication;
import com.zalralio.model.VersionModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.ychlibrary.R;

import org.json.JSONObject;

/**
 * Android资源管理工具类
 */
public class ResourceUtils {
	
	/**
	 * 根据资源id获取字符串
	 * @param key
	 *            字符串资源id
	 * @return
	 */
	public static String getString(int key) {
		return getResources().getString(key);
	}
	
	/**
	 * 根据资源id获取字符串数组
	 * @param key
	 *            字符串数组资源id
	 * @return
	 */
	public static String[] getStringArray(int key) {
		return getResources().getStringArray(key);
	}

	/**
	 * 获取APP实例
	 * @return
	 */
	public static YchApplication getApp() {
		return YchApplication.instance;
	}

	/**
	 * 获取资源对象
	 * @return
	 */
	public static Resources getResources() {
		return getApp().getResources();
	}
	
	/**
	 * 获取系统服务
	 * @param serviceName
	 * @return
	 */
	public static Object getSystemServices(String serviceName) {
		return getApp().getSystemService(serviceName);
	}
	
	/**
	 * TOAST提示信息
	 * @param ct
	 * @param msg
	 */
	public static void showToast(Context ct, String msg){
		// Null or empty text is dropped silently, so callers can pass server messages straight
		// through; the resource-id overload below has no such check.
		if (msg != null && !msg.equals("")) {
			Toast.makeText(ct, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * TOAST提示信息
	 * @param ct
	 * @param keyId
	 */
	public static void showToast(Context ct, int keyId){
		Toast.makeText(ct, getString(keyId), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * TOAST提示信息
	 * @param msg
	 */
	public static void showToast(String msg){
		showToast(getApp(), msg);
	}
	
	/**
	 * TOAST提示信息
	 * @param keyId
	 */
	public static void showToast(int keyId) {
		showToast(getApp(), keyId);
	}
	
	/**
	 * 获取Toast信息
	 * @return
	 */
	public static Toast getToast(){
		// Returns a blank Toast built on the application context; the caller must give it a view
		// or text before showing it.
		return new Toast(getApp().getApplicationContext());
	}
	
	/**
	 * 确认信息框
	 * @param ct
	 * @param title
	 * @param message
	 * @param sureListener
	 */
	public static void MessageBox(Context ct, String title, String message, DialogInterface.OnClickListener sureListener){
		AlertDialog.Builder dialog = new AlertDialog.Builder(ct);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The confirm text and the caller's listener sit in the negative-button slot and cancel
		// sits in the positive one, which decides their order on screen; cancel only dismisses the
		// dialog.
		dialog.setNegativeButton("确认", sureListener);
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示自定义分享窗体
	 * @param context
	 */
	public static void showShare(Activity context, String title, String txt, String url, String imageFile){
		// The share SDK is initialised on every call before the share sheet is built, and each
		// null or empty argument is replaced by a fixed default.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		if(title == null || title.equals(""))
			title = "宠物伴侣App应用";
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		if(url == null || url.equals(""))
			url = "http://www.sharesite.example";
		oks.setTitleUrl(url);
		// text是分享文本
		if(txt == null || txt.equals(""))
			txt = "这是一款会说话的App,想让你的宠宝宝陪你说一会吗？赶快下载体验吧，别落后太多！";
		oks.setText(txt);
		// imagePath是图片的本地路径
		if(imageFile == null || imageFile.equals(""))
			imageFile = FileUtils.loaderIcoToSDCard();
		oks.setImagePath(imageFile);
		// The one link serves as title link, content url and site url, and the text also serves as
		// the comment.
		oks.setUrl(url);
		// comment是对这条分享的评论
		oks.setComment(txt);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(context);
	}
	
	/**
	 * 升级安卓APP
	 */
	public static void upgradeApp(Activity context, final VersionModel mModel, boolean isManual) {
		UpgradeProcess process = new UpgradeProcess();
		// UpgradeProcess queries this object with the installed version code and channel id. The
		// status starts as REFUSE and becomes ALLOW only when the server version id is strictly
		// greater: server 12 against installed 11 allows, 12 against 12 refuses. A null model
		// always refuses.
		UpgradeAccess upgradeAccess = new UpgradeAccess() {
			@Override
			public UpgradeStatusModel getUpgradeStatus(int versionCode,
					int channelId) {
				UpgradeStatusModel rtnModel = new UpgradeStatusModel();
				// Upgrade status refuse.
				rtnModel.setStatus(UpgradeStatusModel.REFUSE);
				if (mModel != null) {
					// A forced upgrade is never requested, and the url and version details are
					// filled in even when the status stays REFUSE.
					rtnModel.setPowerUpgrade(false);
					rtnModel.setTargetURL(mModel.getUrl());
					rtnModel.setNewVersionCode(mModel.getVersionid());
					rtnModel.setNewVersionName(mModel.getVersionname());
					if (mModel.getVersionid() > versionCode) {
						// Upgrade status allow.
						rtnModel.setStatus(UpgradeStatusModel.ALLOW);
					}
				}
				return rtnModel;
			}
		};
		// Every call uses channel id 1.
		int channelId = 1;
		process.upgrade(context, channelId, upgradeAccess, isManual);
	}
	
	/**
	 * 检测安卓APP版本升级
	 */
	public static void checkVersion(final Activity context, final boolean isManual) {
		// Posts the default "Fetch" parameters to the upgrade servlet; a successful reply is
		// mapped onto VersionModel and passed with isManual to upgradeApp.
		JSONObject jsonObject = UserController.getinstance().getDefaultParam("Fetch");
		VolleyFrame.LoadJSONObject("POST", VolleyFrame.getURL("UpgradeHttpServlet"), jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				VersionModel model = (VersionModel) JsonUtils.toBean(arg0, VersionModel.class, null);
				upgradeApp(context, model, isManual);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Failures are only recorded with ExceptionManager and nothing is shown to the
				// user, whether the check was manual or not.
				ExceptionManager.collectException(arg0);
			}
		});
	}
	
}
