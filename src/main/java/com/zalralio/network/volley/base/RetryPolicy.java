package com.zalralio.network.volley.base;

/**
 * retry returns normally to allow another attempt, or throws to stop retrying.
 */
public interface RetryPolicy {
	//获取当前的超时时间
	public int getCurrentTimeout();
	
	//获取当前已经请求的次数
	public int getCurrentRetryCount();
	
	//检测并决定是否一次重试尝试
	//error已经出现的error将会传送到重试策略中，这样重试策略可能会在再次进行请求重试的时候最终确定超时操作处理方式(eg.: TimeoutError).
	//throws VolleyError 如果已经耗尽所有的重试机会了
	public void retry(VolleyError error) throws VolleyError;
}
