/*
 * ApiError preset with code -1 and a fixed engine-failure message.
 */
package com.mibetro.midrive.base.http;

public class HttpEngineException extends ApiError {
    public HttpEngineException() {
        super(-1, "Http Engine Exception");
    }
}
