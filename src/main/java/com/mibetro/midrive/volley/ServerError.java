/*
 * Volley error for a server reply that signals failure, optionally holding that network response.
 */
package com.mibetro.midrive.volley;

/**
 * 表示服务器返回错误的请求收到了答复。
 */
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) { super(response); }

    public ServerError() {
        super();
    }
}
