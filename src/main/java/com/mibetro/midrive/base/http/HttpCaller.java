/*
 * Builds one OkHttpClient and a Retrofit service, then runs requests on a dedicated background
 * HandlerThread. The constructor adds interceptors in a fixed order: the API interceptor, body
 * logging, retry, and then caller-supplied ones. The addInterceptors and addNetworkInterceptors
 * hooks run first, so a subclass can add to those lists. The service type S is read by reflection
 * from the subclass's second generic argument, so this class only works when subclassed with
 * concrete type arguments. setBaseUrl rebuilds the service, and setServerTime turns a server date
 * into an offset for the overridable setTimeOffset hook.
 */
package com.mibetro.midrive.base.http;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.http.interceptor.ApiInterceptor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.lang.reflect.ParameterizedType;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpCaller<T, S> implements okhttp3.CookieJar, ApiCaller<S> {
    protected final Logger2 logger;
    private final Scheduler scheduler;
    private final OkHttpClient client;
    private final Context context;
    private S service;
    private String baseUrl;

    public HttpCaller(@NonNull Context context, @NonNull String baseUrl, @NonNull List<Interceptor> interceptors, @NonNull List<Interceptor> networkInterceptors, @NonNull Logger2 logger) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.logger = logger;
        // The thread name comes from this instance's hash code, so each caller gets its own
        // dispatcher; a hash of 123 gives dispatcher-123.
        HandlerThread dispatcherThread = new DispatcherThread(String.valueOf(hashCode()));
        dispatcherThread.start();
        // The thread must be started before getLooper, which waits until the looper is ready.
        // request uses this single scheduler for both subscribing and observing.
        this.scheduler = io.reactivex.android.schedulers.AndroidSchedulers.from(dispatcherThread.getLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new ApiInterceptor())
                .addInterceptor(new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(@NonNull String message) {
                        HttpCaller.this.logger.debug(message);
                    }
                }).setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY));
        // 2 lets a failing request be tried up to three times.
        builder.addInterceptor(new RetryInterceptor(2));
        // Each of the three timeouts is 10 seconds.
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // The hook runs before the list is copied into the builder. Anything a subclass appends is
        // therefore added after the built-in interceptors and after the caller's earlier entries.
        addInterceptors(interceptors);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        addNetworkInterceptors(networkInterceptors);
        for (Interceptor interceptor : networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        // This instance is registered as well; its loadForRequest returns no entries and saveFromResponse discards
        // what it is given.
        builder.cookieJar(this);
        client = builder.build();
        // createService reads client, so it has to follow the build above.
        service = createService(baseUrl);
    }

    /**
     * Converter factories are tried in the order they are added, so scalar types are handled
     * before anything reaches the JSON factory. The RxJava2 adapter lets service methods return
     * Observables.
     */
    private S createService(String baseUrl) {
        Retrofit source = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        // 服务接口类型取自子类声明的第二个泛型参数
        final ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        // For a subclass declared as extends HttpCaller<Foo, MyService>, index 1 yields MyService.
        // getGenericSuperclass looks only one level up, so the direct subclass must supply the
        // arguments.
        final Class<S> clazz = (Class<S>) pt.getActualTypeArguments()[1];
        return source.create(clazz);
    }

    /**
     * Only the service is replaced. The client, its interceptors and the dispatcher thread stay
     * the same.
     */
    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        service = createService(baseUrl);
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Empty here, so setServerTime has no effect unless a subclass overrides this.
     */
    protected void setTimeOffset(final long timeOffset) {

    }

    protected void addInterceptors(@NonNull final List<Interceptor> interceptors) {

    }

    protected void addNetworkInterceptors(@NonNull final List<Interceptor> interceptors) {

    }

    @Override
    @NonNull
    public List<okhttp3.Cookie> loadForRequest(@NonNull final HttpUrl httpUrl) {
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(@NonNull final HttpUrl httpUrl, @NonNull final List<okhttp3.Cookie> cookies) {

    }

    @Override
    public <M> ApiCall<M> request(ApiRequest<M, S> request, ApiCall.Callback<M> callback) {
        // The ApiCall is returned at once, and the work is set up later on the dispatcher thread.
        // If call.isCanceled() reports true by then, setObservable and start are skipped.
        final ApiCall<M> call = new ApiCall<>(this, callback);
        // This outer Observable exists only to move the setup onto the dispatcher scheduler. Its
        // result is subscribed to and dropped.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                if (!call.isCanceled()) {
                    call.setObservable(request.call(service).subscribeOn(scheduler).observeOn(scheduler));
                    call.start();
                }
                // The emitted Object carries no data. It runs whether or not the call was
                // canceled.
                e.onNext(new Object());
                e.onComplete();
            }
        }).subscribeOn(scheduler).subscribe();
        return call;
    }

    @Override
    public void setServerTime(Date date) {
        // The offset is server time minus local time in milliseconds. A server 5000 ms ahead of
        // the device gives 5000, and a server behind the device gives a negative value.
        setTimeOffset(date.getTime() - System.currentTimeMillis());
    }

    /**
     * Background-priority HandlerThread whose looper backs the caller's scheduler.
     */
    private static class DispatcherThread extends HandlerThread {

        DispatcherThread(String name) {
            super("dispatcher-" + name, Process.THREAD_PRIORITY_BACKGROUND);
        }
    }
}
