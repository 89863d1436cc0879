package com.zalralio.network.volley.base;

/**
 * This is the single entry point that turns a Request into a NetworkResponse, or fails with
 * VolleyError.
 */
public interface Network {
	/**
	 * 执行请求。
	 * 抛出一个VolleyError异常 如果在处理请求上有错误.
	 * @param request
	 * @return
	 * @throws VolleyError
	 */
	public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
