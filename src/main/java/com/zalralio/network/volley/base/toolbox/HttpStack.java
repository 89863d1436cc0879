package com.zalralio.network.volley.base.toolbox;

import com.zalralio.network.volley.base.AuthFailureError;
import com.zalralio.network.volley.base.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

//实现HTTP堆栈的抽象接口。
public interface HttpStack {
    /**
     * 从请求中获取HTTP响应。
     * @param request 请求实例
     * @param additionalHeaders 一些附加头
     * @return HTTP响应
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
