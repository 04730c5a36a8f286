/*
 * Contract for sending a typed request against a service of type S and for reporting the server's
 * time.
 */
package com.mibetro.midrive.base.http;

import androidx.annotation.RestrictTo;

import java.util.Date;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public interface ApiCaller<S> {
    <M> ApiCall<M> request(ApiRequest<M, S> request, ApiCall.Callback<M> callback);

    void setServerTime(Date date);
}
