/*
 * Opens a tapped picture full screen. With a URL list it reuses a slide gallery built once in the
 * constructor and starts it at the index in the tapped view's RecordImage tag, or at 0 when the
 * view has no tag. Without a list it copies the tapped ImageView's bitmap into a new black-backed
 * ImageView inside a popup sized to the activity's work-area width and screen height. Tapping that
 * picture or pressing back closes it.
 */
package com.zalralio.feature.interaction.controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;

import com.zalralio.base.YchActivity;
import com.zalralio.common.FormatUtils;
import com.zalralio.control.FullScreenSlideNetworkPopupWindow;
import com.zalralio.syswork.RecordImage;
import com.zalralio.yochongapp.R;

import java.util.List;

public class ImageOnClickListener implements OnClickListener {

	private PopupWindow pw;
	private YchActivity context;
	/**
	 * Picks the mode in onClick: true only when the constructor taking a URL list was used.
	 */
	private boolean isMore=false;
	private List<String> imageList;
	FullScreenSlideNetworkPopupWindow networkPopupWindow;
	public ImageOnClickListener(YchActivity context){
		this.context=context;
		isMore=false;
	}
	public ImageOnClickListener(YchActivity context, List<String> images){
		this.context=context;
		this.imageList=images;
		networkPopupWindow=new FullScreenSlideNetworkPopupWindow(context, images);
		isMore=true;
	}
	@Override
	public void onClick(View v) {
		if (isMore) {
			RecordImage rImage=null;
			if (v.getTag()!=null) {
				// The tag must be a RecordImage or null; any other tag type throws
				// ClassCastException here.
				rImage=(RecordImage)v.getTag();
			}
			networkPopupWindow.startFullScreenSlide(rImage!=null?rImage.position:0);
		} else {
			//使用单一的图片详细展示
			ImageView imageV = new ImageView(context);

			imageV.setClickable(true);
			// The tapped view must be an ImageView whose drawable is a BitmapDrawable; otherwise
			// these casts throw.
			Bitmap srcBmp=((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			// Makes a mutable copy so the popup shows its own bitmap instead of sharing the list
			// cell's.
			Bitmap destBmp = srcBmp.copy(srcBmp.getConfig(), true);
			imageV.setImageDrawable(FormatUtils.BitmapToDrawable(destBmp));
			imageV.setBackgroundColor(Color.BLACK);
			imageV.setScaleType(ScaleType.FIT_CENTER);
			pw = new PopupWindow(imageV, context.getWorkAreaWidth(),context.getScreenHeight(), true);
			// The popup must be focusable so the ImageView inside it receives the back key below.
			pw.setFocusable(true);
			pw.setAnimationStyle(R.style.PopupAnimation);
			imageV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});

			imageV.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pw.dismiss();
						}
					}
					// Returns false, so the key event is not marked as consumed even after
					// dismissing.
					return false;
				}
			});
			pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
		
	}

}
