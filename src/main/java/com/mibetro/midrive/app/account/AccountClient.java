/*
 * Keeps the last value given to setTimeOffset and returns it from getServerTime, which
 * AccountBridge exposes to the rest of the app.
 */
package com.mibetro.midrive.app.account;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.http.HttpCaller;
import com.mibetro.midrive.base.http.Logger2;
import com.mibetro.midrive.base.model.UserToken;

import okhttp3.Interceptor;

import java.util.List;

public class AccountClient extends HttpCaller<UserToken, AccountService> {

    /**
     * Holds the setTimeOffset argument unchanged; it stays 0 until the first call.
     */
    private long serverTime = 0;

    public AccountClient(@NonNull Context context,
                         @NonNull String baseUrl,
                         @NonNull List<Interceptor> interceptors,
                         @NonNull List<Interceptor> networkInterceptors,
                         @NonNull Logger2 logger) {
        super(context, baseUrl, interceptors, networkInterceptors, logger);
    }

    @Override
    protected void setTimeOffset(long timeOffset) {
        this.serverTime = timeOffset;
    }

    public long getServerTime() {
        return serverTime;
    }
}
