/*
 * Runs each added request on a fixed pool of daemon worker threads, where the Network fetches the
 * reply and the request parses it. MainThreadDelivery then posts the outcome to a main-looper
 * Handler, which calls deliverResponse or deliverError. A VolleyError or RuntimeException thrown
 * on the worker becomes a main-thread error callback.
 */
package com.zalralio.network.volley.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求在固定大小的线程池中执行（网络与解析），结果经主线程的 Handler 回调。
 */
public class RequestQueue {
	private final Network mNetwork;
	private final ResponseDelivery mDelivery;
	private final ExecutorService mExecutor;

	public RequestQueue(Network network, int threadPoolSize) {
		mNetwork = network;
		// The Handler is bound to the main looper, so callbacks run on the UI thread whichever
		// thread built the queue.
		mDelivery = new MainThreadDelivery(new Handler(Looper.getMainLooper()));
		mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "volley-worker");
				// 工作线程不阻止进程退出
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Returns at once; while all threadPoolSize workers are busy the request waits in the
	 * executor's queue, and replies can finish in any order.
	 */
	public <T> void add(final Request<T> request) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					NetworkResponse networkResponse = mNetwork.performRequest(request);
					// Parsing also runs on the worker thread; the parsers here report bad data as
					// an error Response rather than by throwing.
					mDelivery.postResponse(request, request.parseNetworkResponse(networkResponse));
				} catch (VolleyError e) {
					mDelivery.postError(request, e);
				} catch (RuntimeException e) {
					// 解析中的意外错误也要回调，调用方才不会一直等待
					mDelivery.postError(request, new VolleyError(e));
				}
			}
		});
	}

	private static class MainThreadDelivery implements ResponseDelivery {
		private final Handler mHandler;

		MainThreadDelivery(Handler handler) {
			mHandler = handler;
		}

		@Override
		public void postResponse(Request<?> request, Response<?> response) {
			postResponse(request, response, null);
		}

		@Override
		public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
			mHandler.post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// The unchecked cast lets the Object result reach deliverResponse; for the
					// calls in this file the response always comes from this same request's
					// parseNetworkResponse.
					if (response.isSuccess()) {
						((Request<Object>) request).deliverResponse(response.result);
					} else {
						request.deliverError(response.error);
					}
					if (runnable != null) {
						runnable.run();
					}
				}
			});
		}

		@Override
		public void postError(Request<?> request, VolleyError error) {
			postResponse(request, Response.error(error));
		}
	}
}
