/*
 * Horizontally scrolling strip of images. One horizontal LinearLayout is added as the scroll
 * view's only child at construction, and every image is appended to or removed from that row. The
 * addItem overloads share one builder that makes a sized, optionally clickable ImageView; the
 * other overloads then either start a network load or set a drawable.
 */
package com.zalralio.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralio.network.volley.VolleyFrame;

/**
 * 图片添加类,便于设置图片间距
 */
public class HerImageLine extends HorizontalScrollView {

	private Context context;
	private LinearLayout frame;

	public HerImageLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public HerImageLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public HerImageLine(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// HorizontalScrollView takes a single direct child, so all images live in this row; its
		// wrap-content width lets it grow wider than the screen and scroll.
		frame = new LinearLayout(context);
		frame.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(frame, param);
	}

	/**
	 * 添加图片项
	 * @param listener
	 */
	public ImageView addItem(OnClickListener listener, int height) {
		//获取布局参数
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		// Margins are in pixels, giving 20 pixels between neighbouring images and 5 above and
		// below each one.
		param.setMargins(10, 5, 10, 5);
		ImageView tmp = new ImageView(context);
		// FIT_XY stretches each image to fill its box regardless of aspect ratio.
		tmp.setScaleType(ImageView.ScaleType.FIT_XY);
		if (listener != null) {
			tmp.setClickable(true);
			tmp.setOnClickListener(listener);
		}
		frame.addView(tmp, param);
		return tmp;
	}

	/**
	 * 添加图片项
	 * @param listener
	 */
	public ImageView addItem(String path, OnClickListener listener, int height) {
		ImageView tmp = addItem(listener, height);
		// VolleyFrame.getImageUrl turns the path into a full URL before the load into the view
		// that is returned to the caller.
		VolleyFrame.LoadURLImage(tmp, VolleyFrame.getImageUrl(path));
		return tmp;
	}
	
	/**
	 * 添加图片项
	 * @param listener
	 */
	public ImageView addItem(Drawable drawable, OnClickListener listener, int height) {
		ImageView tmp = addItem(listener, height);
		tmp.setImageDrawable(drawable);
		return tmp;
	}

	
	/**
	 * 移除图片项
	 * @param image
	 */
	public void removeItem(ImageView image) {
		// Removing a view that is not in the row leaves the row unchanged.
		if (frame.getChildCount() > 0) {
			frame.removeView(image);
		}
	}

	/**
	 * 清空项
	 */
	public void clearItems() {
		if (frame.getChildCount() > 0) {
			frame.removeAllViews();
		}
	}

}
