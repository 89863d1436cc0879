/*
 * Base fragment that applies the YchActivity opening transition after it starts an activity. It
 * forwards wait-dialog show and hide calls to the host activity only when that host is a
 * YchActivity; otherwise those calls do nothing.
 */
package com.zalralio.base;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

public class YchFragment extends Fragment {

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > Build.VERSION_CODES.ECLAIR) {
			getActivity().overridePendingTransition(YchActivity.OPEN_IN,
					YchActivity.OPEN_OUT);
		}
	}

	/**
	 * 显示等待框
	 */
	public void showWaitDialog() {
		if (getActivity() instanceof YchActivity) {
			((YchActivity) getActivity()).showWaitDialog();
		}
	}

	/**
	 * 隐藏等待框
	 */
	public void hideWaitDialog() {
		if (getActivity() instanceof YchActivity) {
			((YchActivity) getActivity()).hideWaitDialog();
		}
	}
}
