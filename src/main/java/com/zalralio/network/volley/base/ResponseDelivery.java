package com.zalralio.network.volley.base;

/**
 * Passes parsed responses and errors back for a request. The three-argument form also receives a
 * Runnable.
 */
public interface ResponseDelivery {
	/**
	 * 传递解析过的请求
	 * @param request
	 * @param response
	 */
	public void postResponse(Request<?> request, Response<?> response);
	
	/**
	 * 传递解析过的请求，在某一个runnable周期中
	 * @param request
	 * @param response
	 * @param runnable
	 */
	public void postResponse(Request<?> request, Response<?> response, Runnable runnable);
	
	/**
	 * 传递Volley类型的异常
	 * @param request
	 * @param error
	 */
	public void postError(Request<?> request, VolleyError error);
}
