/*
 * Loads an image by URL through VolleyFrame's shared ImageLoader and remembers the last URL set,
 * so when a recycled view gets a new URL, callbacks from the older load are dropped.
 */
package com.zalralio.network.volley.base.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.yochongapp.R;

/**
 * 按 URL 显示网络图片的 ImageView：加载中显示 loading，失败显示 loaderror。
 */
public class NetworkImageView extends ImageView {
	private String mUrl;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		// A null or empty URL shows the error drawable at once and starts no request; mUrl is
		// updated first, so earlier loads stop showing.
		if (TextUtils.isEmpty(url)) {
			setImageResource(R.drawable.loaderror);
			return;
		}
		final ImageLoader.ImageListener show = VolleyFrame.getImageListener(this,
				R.drawable.loading, R.drawable.loaderror);
		VolleyFrame.getImageLoader(getContext()).get(url, new ImageLoader.ImageListener() {
			// 列表复用视图时，只显示当前 URL 的结果
			@Override
			public void onErrorResponse(VolleyError error) {
				if (url.equals(mUrl)) {
					show.onErrorResponse(error);
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (url.equals(mUrl)) {
					show.onResponse(response, isImmediate);
				}
			}
		});
	}
}
