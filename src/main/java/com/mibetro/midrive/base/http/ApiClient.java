/*
 * Base for API clients: it holds the application context and a logger, and passes requests and
 * base-URL changes on to an HttpCaller that a subclass must assign to caller. The nested Builder
 * collects interceptors and a logger for a subclass's build() to use. Until caller is set, request
 * throws and setBaseUrl silently does nothing.
 */
package com.mibetro.midrive.base.http;

import android.content.Context;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Api 客户端
 */
public abstract class ApiClient<T, S> {
    protected final Context context;
    protected final Logger2 logger;
    protected HttpCaller<T, S> caller;
    protected ApiClient(Context context, Logger2 logger) {
        this.context = context.getApplicationContext();
        // A null logger falls back to Logger2.DEFAULT, so logger is never null after construction.
        this.logger = logger != null ? logger : Logger2.DEFAULT;
    }

    public final <M> ApiCall<M> request(ApiRequest<M, S> request, ApiCall.Callback<M> callback) {
        if (caller == null) {
            throw new IllegalArgumentException("api caller has not initialized");
        }
        return caller.request(request, callback);
    }

    public final void setBaseUrl(String baseUrl) {
        if (null != caller) {
            caller.setBaseUrl(baseUrl);
        }
    }

    /**
     * Both interceptor lists start empty and keep the order in which interceptors are added.
     * Duplicates are not filtered out.
     */
    public abstract static class Builder {
        protected final Context context;
        protected Logger2 logger;
        protected boolean debugEnabled = false;
        protected List<Interceptor> interceptors = new ArrayList<>();
        protected List<Interceptor> networkInterceptors = new ArrayList<>();

        public Builder(@NonNull Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addInterceptor(@NonNull Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(@NonNull Interceptor interceptor) {
            this.networkInterceptors.add(interceptor);
            return this;
        }

        public Builder setLogger(@NonNull Logger2 logger) {
            this.logger = logger;
            return this;
        }
        public abstract ApiClient build();
    }
}
