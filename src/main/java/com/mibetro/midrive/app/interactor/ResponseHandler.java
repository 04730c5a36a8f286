/*
 * Callback receiving a parsed result of type T, or an error code with message.
 */
package com.mibetro.midrive.app.interactor;

public interface ResponseHandler<T> {
    void onResponse(T response);

    void onErrorResponse(int errorCode, String errorMsg);
}
