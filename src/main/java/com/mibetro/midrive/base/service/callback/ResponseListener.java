/*
 * Contract that receives either an error code with message or a typed result.
 */
package com.mibetro.midrive.base.service.callback;

public interface ResponseListener<T> {

    void onError(int code, String message);

    void onResponse(T t);
}
