package com.mibetro.midrive.base.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;

import retrofit2.Response;

/**
 * One request started through an {@link ApiCaller}. A 2xx reply hands its body to onSuccess,
 * any other reply gives an ApiError with the HTTP code and message, a timeout gives
 * HttpTimeoutException and any other failure HttpEngineException. Results are delivered on the main
 * thread, where the screens that subscribe update their views; nothing is delivered after cancel().
 */
public class ApiCall<M> {

    public interface Callback<M> {
        void onError(ApiError error);

        void onSuccess(M data);
    }

    private final ApiCaller<?> caller;
    private final Callback<M> callback;
    private Observable<Response<M>> observable;
    private Disposable disposable;
    private volatile boolean canceled;

    ApiCall(ApiCaller<?> caller, Callback<M> callback) {
        this.caller = caller;
        this.callback = callback;
    }

    void setObservable(Observable<Response<M>> observable) {
        this.observable = observable;
    }

    void start() {
        disposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<M>>() {
            @Override
            public void accept(Response<M> response) {
                if (canceled) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new ApiError(response.code(), response.message()));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (canceled) {
                    return;
                }
                ApiError error = throwable instanceof SocketTimeoutException
                        ? new HttpTimeoutException() : new HttpEngineException();
                callback.onError(error.setCause(throwable));
            }
        });
    }

    public void cancel() {
        canceled = true;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
