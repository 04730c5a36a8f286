/*
 * Contract for a tagged request reporting loading state, errors and a typed result.
 */
package com.mibetro.midrive.base.service.callback;

public interface ProgressResponseListener<T> {

    String getTag();

    void onError(int code, String message);

    void setLoading(boolean ifLoading);

    void onResponse(T t);

}
