/*
 * Network image view drawn through a circular clip centred in the padded content area.
 */
package com.zalralio.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zalralio.network.volley.base.toolbox.NetworkImageView;

/**
 * 圆形显示的网络图片：内容裁剪为视图内容区的内切圆。
 */
public class RoundedImageView extends NetworkImageView {
	private final Path mClip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		mClip.reset();
		// The radius is half the shorter side: 100x80 with padding 10 gives 80x60, centre (50,40)
		// and radius 30.
		mClip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
				Path.Direction.CW);
		// save and restore confine the clip to this draw pass.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
