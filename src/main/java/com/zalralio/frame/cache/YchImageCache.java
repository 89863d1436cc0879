/*
 * In-memory LRU bitmap cache for the ImageLoader, keyed by URL.
 */
package com.zalralio.frame.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.zalralio.network.volley.base.toolbox.ImageLoader;

/**
 * 图片的内存缓存，按字节数计算，最多占可用内存的 1/8。
 */
public class YchImageCache implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> mCache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are in bytes to match the byte budget: a 256 MB heap allows 32 MB of bitmaps.
			return value.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
