/*
 * Adapts an ApiTask into a single-shot RxJava Observable. Subscribing enqueues the task. Success
 * emits one item and then completes, while failure arrives as an ApiException. The observable is
 * its own Disposable: disposing sets a flag and cancels the current call. Both callbacks check
 * isDisposed, so nothing is emitted after disposal.
 */
package com.mibetro.midrive.base.http;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class ApiObservable<M> extends Observable<M> implements io.reactivex.disposables.Disposable {
    private final ApiTask<M> source;
    private volatile ApiCall<M> request;
    private volatile boolean disposed;

    public ApiObservable(@NonNull ApiTask<M> source) {
        this.source = source;
    }

    @Override
    public void dispose() {
        disposed = true;
        ApiCall<M> current = request;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    protected void subscribeActual(Observer<? super M> observer) {
        observer.onSubscribe(this);
        request = source.enqueue(new ApiCall.Callback<M>() {
            @Override
            public void onError(ApiError error) {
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
        // The observer gets this Disposable before enqueue returns, so dispose can run while
        // request is still null and cancel nothing. This check cancels the call once it exists.
        if (disposed) {
            request.cancel();
        }
    }

    @Override
    public boolean isDisposed() {
        ApiCall<M> current = request;
        return disposed || (current != null && current.isCanceled());
    }
}
