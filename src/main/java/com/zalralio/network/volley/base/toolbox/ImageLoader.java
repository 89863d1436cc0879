/*
 * Serves bitmaps by URL: get() first asks the ImageCache, and on a miss calls the listener at once
 * with an empty ImageContainer, then queues an ImageRequest decoded on a worker thread. On success
 * the bitmap is put in the cache, written into that same container and reported again with
 * isImmediate false; a failure reaches the listener's onErrorResponse instead. Each miss starts
 * its own request, so two gets for one URL before the first answer fetch it twice.
 */
package com.zalralio.network.volley.base.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalralio.network.volley.base.NetworkResponse;
import com.zalralio.network.volley.base.ParseError;
import com.zalralio.network.volley.base.Request;
import com.zalralio.network.volley.base.RequestQueue;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;

/**
 * 经请求队列取图片，解码成 Bitmap，并放入内存缓存。须在主线程调用。
 */
public class ImageLoader {
	private final RequestQueue mQueue;
	private final ImageCache mCache;

	public interface ImageCache {
		public Bitmap getBitmap(String url);
		public void putBitmap(String url, Bitmap bitmap);
	}

	public interface ImageListener extends Response.ErrorListener {
		/**
		 * isImmediate 为 true 时是 get() 中的立即回调（缓存命中时带图片，否则图片为 null）。
		 */
		public void onResponse(ImageContainer response, boolean isImmediate);
	}

	public static class ImageContainer {
		private Bitmap mBitmap;

		private ImageContainer(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	public ImageLoader(RequestQueue queue, ImageCache cache) {
		mQueue = queue;
		mCache = cache;
	}

	public void get(final String url, final ImageListener listener) {
		Bitmap cached = mCache.getBitmap(url);
		if (cached != null) {
			listener.onResponse(new ImageContainer(cached), true);
			return;
		}
		// The same container object is filled in later, so a caller holding it from the immediate
		// callback sees the bitmap appear.
		final ImageContainer container = new ImageContainer(null);
		listener.onResponse(container, true);
		mQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				mCache.putBitmap(url, bitmap);
				container.mBitmap = bitmap;
				listener.onResponse(container, false);
			}
		}, listener));
	}

	private static class ImageRequest extends Request<Bitmap> {
		private final Response.Listener<Bitmap> mListener;

		ImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			mListener = listener;
		}

		@Override
		protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
			// decodeByteArray returns null when the bytes are not an image; that becomes a
			// ParseError so no null bitmap reaches the listener or the cache.
			Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
			if (bitmap == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(Bitmap response) {
			mListener.onResponse(response);
		}
	}
}
