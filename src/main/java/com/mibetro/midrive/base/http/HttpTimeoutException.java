/*
 * ApiError preset with code -1 and a fixed timeout message.
 */
package com.mibetro.midrive.base.http;

public class HttpTimeoutException extends ApiError {
    public HttpTimeoutException() {
        super(-1, "Http Timeout");
    }
}
