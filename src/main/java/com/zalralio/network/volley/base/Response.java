/*
 * Holds the outcome of a request: either a parsed result with an optional cache entry, or a
 * VolleyError. Callers must use the success and error factories because both constructors are
 * private. isSuccess only tests for a null error, so a success whose result is null still counts
 * as a success.
 */
package com.zalralio.network.volley.base;

public class Response<T> {
	
	/**
	 * 成功后所要回调的方法
	 * @param <T>
	 */
	public interface Listener<T>{
		public void onResponse(T response);
	}
	
	/**
	 * 失败后所要回调的方法
	 */
	public interface ErrorListener{
		public void onErrorResponse(VolleyError error);
	}
	
	public static <T> Response<T> success(T result, Cache.Entry cacheEntry){
		return new Response<T>(result, cacheEntry);
	}
	
	public static <T> Response<T> error(VolleyError error){
		return new Response<T>(error);
	}

	//自定义的回调函数中参数result赋值的地方，是在某个实现了Request接口的子类的parseNetworkResponse实现方法中
	//解析原始内容后将要回调出去的结果
	public final T result;
	
	//可能是请求成功后缓存的实体，下次该url请求时会直接使用这个缓存的实体数据
	public final Cache.Entry cacheEntry;
	
	//请求出现异常后的错误实体
	public final VolleyError error;
	
	public boolean intermediate = false;
	
	//判断是否请求成功
	public boolean isSuccess(){
		return this.error == null;
	}
	
	private Response(T result, Cache.Entry cacheEntry){
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}
	
	private Response(VolleyError error){
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}
}
