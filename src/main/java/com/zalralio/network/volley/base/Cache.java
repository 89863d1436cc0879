package com.zalralio.network.volley.base;

import java.util.Collections;
import java.util.Map;

public interface Cache {
    /**
     * 根据key获取到对应的缓存实体
     * @param key
     * @return
     */
    public Entry get(String key);
    
    /**
     * 存放缓存
     * @param key
     * @param entry
     */
    public void put(String key, Entry entry);
    
    /**
     * 初始化
     */
    public void initialize();
    
    /**
     * 缓存失效
     * @param key
     * @param fullExpire
     */
    public void invalidate(String key, boolean fullExpire);
    
    
    /**
     * 根据key移除对应的缓存实体
     * @param key
     */
    public void remove(String key);
    
    
    /**
     * 清空
     */
    public void clear();
    
    public static class Entry {
		//缓存数据中的response body部分
		public byte[] data;
		//服务器返回的ETag
		public String etag;
		//服务器返回的时间
		public long serverDate;
		//缓存的过期时间
		public long ttl;
		//缓存过期的新鲜时间
		public long softTtl;
		//response headers
		public Map<String, String> responseHeaders = Collections.emptyMap();
		
		//判断该缓存实体是否已经过期
		public boolean isExpired(){
			// The entry counts as expired once ttl, an absolute time in epoch milliseconds, is
			// before now. A ttl equal to the current time is not yet expired.
			return this.ttl < System.currentTimeMillis();	
		}
		
		//判断该缓存实体是否刷新
		public boolean refreshNeeded(){
			// softTtl is compared the same way, but passing it only asks for a refresh. Expiry
			// itself is decided by ttl.
			return this.softTtl < System.currentTimeMillis();
		}
    }

}
