/*
 * Wraps a pull-to-refresh scroll view whose scrolling content is a YchScrollView with a fixed
 * resource id. It provides an empty initParam hook for subclasses and a switch that shows or
 * clears the header's loading icon and labels.
 */
package com.zalralio.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalralio.yochongapp.R;

public class YchPullToRefreshScrollView extends PullToRefreshScrollView {

	public YchPullToRefreshScrollView(Context context, AttributeSet attrs) {
		// Unlike the other constructors, this one does not call initParam.
		super(context, attrs);
	}

	public YchPullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		initParam();
	}

	public YchPullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
		initParam();
	}

	public YchPullToRefreshScrollView(Context context) {
		super(context);
		initParam();
	}
	
	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// The library calls createRefreshableView to build the inner view, so the scroll content
		// is a YchScrollView rather than a plain ScrollView.
		YchScrollView scrollView = new YchScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}
	
	/**
	 * This hook is empty here; a subclass override runs during construction, before the subclass's
	 * own fields are initialized.
	 */
	protected void initParam() {
	}
	
	/**
	 * 设置顶部加载界面提示
	 * @param isShowHeader 是否显示顶部下拉刷新提示
	 */
	public void setStartLoadingLabel(boolean isShowHeader){
		// Only the header (pull-down) loading layout is changed; the footer keeps its labels.
		ILoadingLayout startLabels = getLoadingLayoutProxy(true, false);
		if (isShowHeader) {
			startLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
			startLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));  
			startLabels.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));  
			startLabels.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_footer_release_label));  
		} else {
			// When the header is hidden, null is passed for the drawable and for every label.
			startLabels.setLoadingDrawable(null);
			startLabels.setPullLabel(null);  
			startLabels.setRefreshingLabel(null);  
			startLabels.setReleaseLabel(null);
		}
	}
}
