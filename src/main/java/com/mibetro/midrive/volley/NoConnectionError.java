/*
 * Error for a device with no network connection, optionally wrapping the underlying cause.
 */
package com.mibetro.midrive.volley;

/**
 * 表示该设备根本没有连接网络，并且无法向服务器发送请求。
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
