package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 执行HTTP请求的抽象接口。
 */
public interface HttpStack {
    /**
     * @param request 要使用创建的请求其中标题信息。
     * @param additionalHeaders 应与请求标头设置在一起。
     * @return 的HTTP响应.
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
