/*
 * Loads local image files off the main thread: loadImage queues work on a two-thread pool shared
 * by every instance, decode reads the bounds and picks a power-of-two sample size for a fraction
 * of the screen, and the handler posts the bitmap back to the main thread.
 */
package com.zalralio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步加载:在后台线程按所需尺寸解码,回到主线程显示。
 * The ImageView's tag must hold the path; a view recycled for another path in the meantime keeps
 * the newer image.
 */
public class SDCardImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int screenW;
	private int screenH;

	public SDCardImageLoader(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;
	}

	/**
	 * @param smallRate 缩小倍数,解码尺寸约为屏幕宽高的 1/smallRate
	 * @param filePath 图片文件路径
	 * @param imageView 显示的控件,其tag为filePath
	 */
	public void loadImage(final int smallRate, final String filePath, final ImageView imageView) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A smallRate of 2 on a 1080x1920 screen asks for at least 540x960.
				final Bitmap bitmap = decode(filePath, screenW / smallRate, screenH / smallRate);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The tag is checked on the main thread, where it changes, so a view
						// rebound in the meantime is left alone.
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 以2的幂缩小,使结果不小于 reqW x reqH
	 */
	private static Bitmap decode(String filePath, int reqW, int reqH) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		// Non-positive sizes mean the file was missing or could not be read as an image.
		if (opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (reqW > 0 && reqH > 0) {
			// Doubling stops before either side would fall below the request: 4000x3000 against
			// 540x960 takes 2 (2000x1500), because 4 would give a height of 750.
			while (opt.outWidth / (sample * 2) >= reqW && opt.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opt);
	}

}
