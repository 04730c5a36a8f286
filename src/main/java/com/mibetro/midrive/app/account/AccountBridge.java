/*
 * Holds the one process-wide AccountBridge. It is an ApiClient over AccountService, and its HTTP
 * calls go through an AccountClient that is built in the constructor against the host
 * AppConfigManager reports at that moment. Either init with a builder or getInstance must run
 * before requireInstance. Only the first init can succeed; any later call throws. The user token
 * and id are read from the builder's TokenProvider on every call. The server time kept by the
 * AccountClient is reached through the bridge.
 */
package com.mibetro.midrive.app.account;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.http.ApiClient;
import com.mibetro.midrive.base.http.Logger2;
import com.mibetro.midrive.base.model.UserToken;

import okhttp3.Interceptor;

import java.util.Date;
import java.util.List;

public class AccountBridge extends ApiClient<UserToken, AccountService> {

    /**
     * The static field keeps a Context-backed object for the whole process, which is what the
     * suppressed lint check flags. volatile lets the unsynchronized first check in getInstance see
     * a fully assigned instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AccountBridge instance;

    private TokenProvider tokenProvider;

    public static synchronized AccountBridge requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("bridge has not initialized");
        } else {
            return instance;
        }
    }

    public void setServerDate(Date date) {
        caller.setServerTime(date);
    }

    public long getServerTime() {
        // The constructor assigns an AccountClient to caller, which is what lets this cast
        // succeed.
        return ((AccountClient) caller).getServerTime();
    }

    public UserToken getUserToken() {
        return tokenProvider.getUserToken(context);
    }

    private AccountBridge(Context context, TokenProvider tokenProvider,
                          List<Interceptor> interceptors,
                          List<Interceptor> networkInterceptors,
                          Logger2 logger) {
        super(context, logger);
        this.tokenProvider = tokenProvider;
        this.caller = new AccountClient(context, AppConfigManager.getInstance().getHost(),
                interceptors, networkInterceptors, this.logger);
    }

    public String getUserId() {
        return tokenProvider.getUserId(context);
    }

    public static class AccountBridgeBuilder extends Builder {

        private TokenProvider tokenProvider;

        public AccountBridgeBuilder(@NonNull Context context) {
            super(context);
        }

        public AccountBridgeBuilder setTokenProvider(@NonNull TokenProvider tokenProvider) {
            this.tokenProvider = tokenProvider;
            return this;
        }

        @Override
        public AccountBridge build() {
            return new AccountBridge(context, tokenProvider,
                    interceptors, networkInterceptors, logger);
        }
    }

    public static AccountBridge getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (AccountBridge.class) {
                if (instance == null) {
                    init(new AccountBridgeBuilder(context));
                }
            }
        }
        return instance;
    }

    public static synchronized void init(@NonNull Builder builder) {
        if (instance != null) {
            throw new IllegalStateException("bridge singleton instance already exists");
        } else {
            // The builder must produce an AccountBridge, as AccountBridgeBuilder does; any other
            // Builder result makes this cast throw ClassCastException.
            instance = (AccountBridge) builder.build();
        }
    }
}
