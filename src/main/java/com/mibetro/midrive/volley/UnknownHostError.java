/*
 * Volley error that records the URL whose host-name lookup failed and the exception behind it.
 */
package com.mibetro.midrive.volley;

import com.android.volley.VolleyError;

/**
 * 目标服务器的域名必须由DNS解析为IP地址和查找失败。
 */
public class UnknownHostError extends VolleyError {

    private String url;
    private Throwable cause;

    public UnknownHostError(String url, Throwable cause) {
        this.url = url;
        this.cause = cause;
    }
}
