/*
 * Wraps one ApiRequest on AccountService as an ApiTask. enqueue requires AccountBridge to be
 * initialized first, because requireInstance throws IllegalStateException otherwise. It returns
 * whatever ApiCall the bridge's request hands back.
 */
package com.mibetro.midrive.app.account;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.http.ApiCall;
import com.mibetro.midrive.base.http.ApiError;
import com.mibetro.midrive.base.http.ApiRequest;
import com.mibetro.midrive.base.http.ApiTask;

/**
 * Runs the request through {@link AccountBridge} and relays its result to the given callback.
 */
public class TokenInjectingCallAdapter<M> implements ApiTask<M> {

    private final ApiRequest<M, AccountService> serviceCall;

    /**
     * Package-private, so tasks can be created only from within this package.
     */
    TokenInjectingCallAdapter(@NonNull ApiRequest<M, AccountService> serviceCall) {
        this.serviceCall = serviceCall;
    }

    @Override
    public ApiCall<M> enqueue(ApiCall.Callback<M> callback) {
        if (AccountBridge.requireInstance().getUserToken() == null) {
        } else {
            String authToken = AccountBridge.requireInstance().getUserToken().getToken();
        }
        return AccountBridge.requireInstance().request(serviceCall, new ApiCall.Callback<M>() {
            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(M result) {
                callback.onSuccess(result);
            }
        });
    }
}
