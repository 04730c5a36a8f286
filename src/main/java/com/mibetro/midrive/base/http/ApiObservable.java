package com.mibetro.midrive.base.http;

import androidx.annotation.NonNull;

import d.a.b0;
import d.a.i0;

/**
 * One subscription starts one enqueue, and disposing cancels that same call.
 */
public class ApiObservable<M> extends b0<M> implements d.a.u0.c_2 {
    private final ApiTask<M> source;
    private ApiCall<M> request;

    public ApiObservable(@NonNull ApiTask<M> source) {
        this.source = source;
    }

    @Override
    public void dispose() {
        request.cancel();
    }

    @Override
    protected void e(i0<? super M> observer) {
        // onSubscribe runs before enqueue, and request is assigned only once enqueue returns.
        observer.onSubscribe(this);
        request = source.enqueue(new ApiCall.Callback<M>() {
            @Override
            public void onError(ApiError error) {
                // After cancel, both results are dropped; a success emits one item and then
                // completes.
                if (!isDisposed()) {
                    observer.onError(new ApiException(error));
                }
            }

            @Override
            public void onSuccess(M data) {
                if (!isDisposed()) {
                    observer.onNext(data);
                    observer.onComplete();
                }
            }
        });
    }

    @Override
    public boolean isDisposed() {
        return request.isCanceled();
    }
}
