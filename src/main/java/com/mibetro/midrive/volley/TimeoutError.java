package com.mibetro.midrive.volley;

/**
 * 在特定超时周期中未收到响应来自服务器
 */
public class TimeoutError extends VolleyError {
}
