package com.mibetro.midrive.base.http;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.http.interceptor.ApiInterceptor;

import d.a.b0;
import d.a.d0;
import d.a.e0;
import d.a.j0;

import e.v;
import e.w;
import e.z;

import app.typed.t;

import java.lang.reflect.ParameterizedType;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each instance owns one client, one service and one dispatcher thread, on which every request is
 * subscribed and delivered.
 */
public class HttpCaller<T, S> implements e.n, ApiCaller<S> {
    protected final Logger2 logger;
    private final j0 scheduler;
    private final z client;
    private final Context context;
    private S service;
    private String baseUrl;

    public HttpCaller(@NonNull Context context, @NonNull String baseUrl, @NonNull List<w> interceptors, @NonNull List<w> networkInterceptors, @NonNull Logger2 logger) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.logger = logger;
        // Background-priority thread, named dispatcher- plus this instance's hashCode; its looper
        // backs the scheduler.
        HandlerThread dispatcherThread = new DispatcherThread(String.valueOf(hashCode()));
        dispatcherThread.start();
        this.scheduler = d.a.s0.d.a_2.a(dispatcherThread.getLooper());
        // The fixed interceptors are registered before the retry interceptor and before any that
        // are passed in.
        z.b_2 builder = new z.b_2()
                .a(new ApiInterceptor())
                .a(new e.l0.a_2(new e.l0.a_2.b_2() {
                    @Override
                    public void log(@NonNull String message) {
                        // Full bodies are logged at debug level through the given logger.
                        HttpCaller.this.logger.debug(message);
                    }
                }).a(e.l0.a_2.a_3.BODY));
        // With the retryCount > maxRetries check, 2 lets a failing request be tried up to four
        // times.
        builder.a(new RetryInterceptor(2));
        // Three separate 10-second limits.
        builder.b(10, TimeUnit.SECONDS)
                .d(10, TimeUnit.SECONDS)
                .e(10, TimeUnit.SECONDS);
        // This hook runs before the list is read, so a subclass can append to the caller's own
        // list.
        addInterceptors(interceptors);
        for (w interceptor : interceptors) {
            builder.a(interceptor);
        }
        addNetworkInterceptors(networkInterceptors);
        for (w interceptor : networkInterceptors) {
            builder.b(interceptor);
        }
        // This instance is registered as well; its a(v) returns no entries and a(v, list) discards
        // what it is given.
        builder.a(this);
        client = builder.a();
        service = createService(baseUrl);
    }

    private S createService(String baseUrl) {
        t source = new t.b_2()
                .a(client)
                .a(h.x.b.c_2.a())
                .a(JsonConverterFactory.create())
                .a(h.w.a.h_2.b())
                .a(baseUrl)
                .a();
        // 服务接口类型取自子类声明的第二个泛型参数
        final ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        // The class must be a direct subclass of HttpCaller with concrete type arguments; index 1
        // is S. A plain HttpCaller fails the cast above.
        final Class<S> clazz = (Class<S>) pt.getActualTypeArguments()[1];
        return source.a(clazz);
    }

    /**
     * Rebuilds only the service on the same client; requests already subscribed keep the old
     * service.
     */
    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        service = createService(baseUrl);
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Empty hook; for a server 5 s ahead, subclasses receive 5000.
     */
    protected void setTimeOffset(final long timeOffset) {

    }

    protected void addInterceptors(@NonNull final List<w> interceptors) {

    }

    protected void addNetworkInterceptors(@NonNull final List<w> interceptors) {

    }

    @Override
    @NonNull
    public List<e.m> a(@NonNull final v httpUrl) {
        return Collections.emptyList();
    }

    @Override
    public void a(@NonNull final v httpUrl, @NonNull final List<e.m> cookies) {

    }

    @Override
    public <M> ApiCall<M> request(ApiRequest<M, S> request, ApiCall.Callback<M> callback) {
        // The call is returned at once; its observable is built and started later on the
        // dispatcher thread, and skipped if canceled first.
        final ApiCall<M> call = new ApiCall<>(this, callback);
        b0.a(new e0<Object>() {
            @Override
            public void subscribe(d0<Object> e) throws Exception {
                if (!call.isCanceled()) {
                    call.setObservable(request.call(service).c(scheduler).a(scheduler));
                    call.start();
                }
                // The outer stream only hops onto the dispatcher thread; its single item carries
                // nothing.
                e.onNext(new Object());
                e.onComplete();
            }
        }).c(scheduler).F();
        return call;
    }

    @Override
    public void setServerTime(Date date) {
        // Server minus local in milliseconds; a date must be given, since getTime is called on it.
        setTimeOffset(date.getTime() - System.currentTimeMillis());
    }

    private static class DispatcherThread extends HandlerThread {

        DispatcherThread(String name) {
            super("dispatcher-" + name, Process.THREAD_PRIORITY_BACKGROUND);
        }
    }
}
