/*
 * Shows a list of image URLs in a full-screen ViewPager inside a PopupWindow over the current
 * activity. startFullScreenSlide runs the whole setup in order: inflate the layout and find the
 * pager, attach the page listener, attach the adapter and jump to the start page, then build and
 * show the window. Tapping any image dismisses the window through the adapter callback, and
 * swiping keeps mCurrentPage in step.
 */
package com.zalralio.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalralio.yochongapp.R;

import java.util.List;

/**
 * 全屏网络图片滚动PopupWindow
 * 
 */
public class FullScreenSlideNetworkPopupWindow implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private Context mContext = null;
	
	/** PopupWindow */
	private PopupWindow mPopupWindow = null;
	/** PopupWindow布局 */
	private View mPopupWindowView = null;
	/** LayoutInflater */
	private LayoutInflater mLayoutInflater = null;
	/** 图片滚动View */
	private ViewPager mViewPager = null;	
	/** LayoutParams */
	private RelativeLayout.LayoutParams params;
	/**网络图片*/
	private List<String> photoUrls = null;
	/** 当前页 */
	private int mCurrentPage = 0;

	private FullScreenSlideNetworkAdapter fullScreenSlideAdapter = null;

	/**
	 * The context must be an Activity, because showing the window casts it to reach the decor
	 * view.
	 */
	public FullScreenSlideNetworkPopupWindow(Context context,List<String> photoUrls) {
		mContext = context;
		this.photoUrls = photoUrls;
	}

	/**
	 * 删除图片接口
	 * 
	 */
	public interface DeletePictureInterface{
		public void onDelete(int pageIndex);
	}
	/** 删除图片接口对象 */
	public DeletePictureInterface mDeletePictureInterface;	
	public void setDeletePictureInterface(DeletePictureInterface deletePictureInterface){
		this.mDeletePictureInterface = deletePictureInterface;
	}


	private void initView()
	{
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupWindowView = mLayoutInflater.inflate(R.layout.full_screen_slide_network_popup_window, null);
		mViewPager = (ViewPager) mPopupWindowView.findViewById(R.id.pager);
	}

	private void setListener()
	{
		mViewPager.setOnPageChangeListener(this);
	}

	private void setWindowAttribute()
	{
		// Wraps the view inflated in initView, so initView must already have run.
		mPopupWindow = new PopupWindow(mPopupWindowView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setContentView(mPopupWindowView);
		// A non-null background lets the window handle outside touches and the back key; with
		// focusable and outside-touchable also set, a touch outside closes it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		// Both dimensions end up filling the parent, which overrides the wrap-content height
		// passed to the constructor.
		mPopupWindow.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}


	public void startFullScreenSlide(int position)
	{
		// The pager must exist before the listener and adapter are attached. The adapter's dismiss
		// callback uses mPopupWindow, which is created last but before the window can receive any
		// tap.
		this.mCurrentPage = position;

		initView();
		setListener();    	
		setViewData();
		setWindowAttribute();

	}

	/**
	 * 加载数据 
	 */
	private void setViewData() {

		fullScreenSlideAdapter = new FullScreenSlideNetworkAdapter(mContext, photoUrls, new FullScreenSlideNetworkAdapter.OnItemClickCallBack() {

            @Override
            public void OnItemClick() {
                mPopupWindow.dismiss();
            }
        });
		mViewPager.setAdapter(fullScreenSlideAdapter);
		// Opens on the page the caller asked for rather than the first one.
		mViewPager.setCurrentItem(mCurrentPage);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout:

			mPopupWindow.dismiss();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Tracks the page the user swiped to.
		mCurrentPage = position;
	}



}
