/*
 * Provides reusable RxJava pieces: transformers that choose the subscribe and observe threads, a
 * consumer that logs and drops errors, and handler functions whose signatures fit retryWhen and
 * repeatWhen.
 */
package com.mibetro.midrive.base.util;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RxUtils {

    public static <T> ObservableTransformer<T,T> ioSchedulers(){
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Both subscription and delivery happen on the io pool, so downstream work stays
                // off the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
            }
        };
    }

    public static <T> ObservableTransformer<T,T> ioToMainThread(){
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Upstream work runs on the io pool and results are delivered on the Android main
                // thread, so subscribers may touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static Consumer<Throwable> ignoreErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            // Only logs the throwable, so passing this as onError keeps an error from reaching
            // RxJava's global error handler.
            AppLog.logDebug("ON_ERROR_IGNORE", throwable);
        }
    };

    public static class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {
        private final int maxRetries;
        private final int delayMillis;
        /**
         * Counts failures across every subscription that uses this instance and is cleared only by
         * resetRetryCount, so a reused instance carries its count over unless it is reset.
         */
        private int retryCount;

        public RetryWithDelay(int delayMillis) {
            this(delayMillis, Integer.MAX_VALUE);
        }

        public RetryWithDelay(int delayMillis, int maxRetries) {
            this.delayMillis = delayMillis;
            this.maxRetries = maxRetries;
            this.retryCount = 0;
        }

        public synchronized void resetRetryCount(){
            retryCount = 0;
        }

        @Override
        public ObservableSource<?> apply(final Observable<Throwable> attempts) {
            return attempts
                    .flatMap(new Function<Throwable, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Throwable throwable) {
                            synchronized (RetryWithDelay.this){
                                // Example with maxRetries 2 and a delay of 500: the first and
                                // second errors each wait 500 ms and then resubscribe, and the
                                // third error is passed downstream.
                                if (++retryCount <= maxRetries) {
                                    // When this Observable calls onNext, the original
                                    // Observable will be retried (i.e. re-subscribed).
                                    return Observable.timer(delayMillis,TimeUnit.MILLISECONDS);
                                }
                                // Max retries hit. Just pass the error along.
                                return Observable.error(throwable);
                            }
                        }
                    });
        }
    }

    public static class DelayFunction implements Function<Observable<Object>, ObservableSource<?>> {
        private final int delayMillis;

        public DelayFunction(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public ObservableSource<?> apply(Observable<Object> attempts) {
            // Delays each repeat signal by the fixed amount, so a repeatWhen source resubscribes
            // delayMillis after each completion.
            return attempts.delay(delayMillis, TimeUnit.MILLISECONDS);
        }
    }

}
