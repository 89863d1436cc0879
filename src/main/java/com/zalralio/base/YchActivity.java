/*
 * Base activity that plays fixed open and close transition animations, passes every activity
 * result on to listeners registered with it, and keeps one wait dialog that subclasses and
 * fragments can show and hide. Transitions are overridden only when the platform API level is
 * above ECLAIR. overridePendingTransition is called right after starting or finishing so that it
 * applies to that change. Result listeners stay registered until clearRegisterResult empties the
 * list.
 */
package com.zalralio.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalralio.yochongapp.R;

import java.util.ArrayList;
import java.util.List;

public class YchActivity extends FragmentActivity {

	/** 打开界面时的动画 */
	public static final int OPEN_IN = R.anim.magnify_left_top_in;
	/** 关闭界面时的动画 */
	public static final int CLOSE_OUT = R.anim.shrink_fade_out;

	public static final int OPEN_OUT = R.anim.push_right_out;

	public static final int CLOSE_IN = R.anim.shrink_fade_in;

	private List<ResultSend> resultList = new ArrayList<ResultSend>();
	protected Dialog dialog;

	public int getWorkAreaWidth() {
		return this.getWindowManager().getDefaultDisplay().getWidth();
	}

	public int getWorkAreaHeight() {
		// Takes a fixed 18 off the display height, so an 800-pixel display gives 782.
		return this.getWindowManager().getDefaultDisplay().getHeight() - 18;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = this.getWindowManager();
		// If no window manager is available, the metrics are never filled and the result is 0.
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		}
		return dm.heightPixels;
	}

	public void startActivity(Intent intent, boolean animate) {
		super.startActivity(intent);
		// Build.VERSION.SDK is a string, so it is parsed to an int before it is compared with the
		// ECLAIR level.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(OPEN_IN, OPEN_OUT);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode,
			boolean animate) {
		super.startActivityForResult(intent, requestCode);
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(OPEN_IN, OPEN_OUT);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(CLOSE_IN, CLOSE_OUT);
		}
	}

	public interface ResultSend {
		public void onActivityResult(int requestCode, int resultCode,
				Intent data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultList != null && resultList.size() > 0) {
			// Listeners are called in the order they were registered, and each gets every request
			// code. A listener registered twice is called twice.
			for (int i = 0; i < resultList.size(); i++) {
				ResultSend result = resultList.get(i);
				result.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void registerResult(ResultSend result) {
		resultList.add(result);
	}

	public void clearRegisterResult() {
		resultList.clear();
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param context
	 * @return 显示中的对话框
	 */
	private Dialog showDialogIphone(Context context) {
		Dialog dialog = new Dialog(context,
				R.style.iphoneDialogStyleWhiteTransparent);
		dialog.setContentView(R.layout.iphone_dialog_progress);
		// The back key can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 关闭等待对话框
	 * 
	 * @param dialog
	 */
	private void dismissProgress(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showWaitDialog() {
		// An open dialog is closed first, so only one shows and hideWaitDialog closes it.
		this.dismissProgress(dialog);
		dialog = this.showDialogIphone(this);
	}

	/**
	 * The field keeps the dismissed dialog, so a second call finds it not showing and does
	 * nothing.
	 */
	public void hideWaitDialog() {
		this.dismissProgress(dialog);
	}

}
