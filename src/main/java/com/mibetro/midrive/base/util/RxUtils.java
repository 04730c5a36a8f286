package com.mibetro.midrive.base.util;

import d.a.b0;
import d.a.e1.b_2;
import d.a.g0;
import d.a.h0;
import d.a.s0.d.a_2;
import d.a.x0.g_2;
import d.a.x0.o;

import java.util.concurrent.TimeUnit;

public class RxUtils {

    public static <T> h0<T,T> ioSchedulers(){
        return new h0<T, T>() {
            @Override
            public g0<T> apply(b0<T> upstream) {
                return upstream.c(b_2.b()).a(b_2.b());
            }
        };
    }

    public static <T> h0<T,T> ioToMainThread(){
        return new h0<T, T>() {
            @Override
            public g0<T> apply(b0<T> upstream) {
                return upstream.c(b_2.b()).a(a_2.a());
            }
        };
    }

    /**
     * Logs the error and drops it, so the stream ends without crashing.
     */
    public static g_2<Throwable> ignoreErrorConsumer = new g_2<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            AppLog.logDebug("ON_ERROR_IGNORE", throwable);
        }
    };

    /**
     * retryCount belongs to the instance and persists across subscriptions that share it. It
     * resets only through resetRetryCount. With maxRetries 3, errors 1 to 3 each retry after
     * delayMillis, and the 4th error is passed on.
     */
    public static class RetryWithDelay implements o<b0<Throwable>, g0<?>> {
        private final int maxRetries;
        private final int delayMillis;
        private int retryCount;

        public RetryWithDelay(int delayMillis) {
            // Integer.MAX_VALUE makes retries effectively unbounded.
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
        public g0<?> apply(final b0<Throwable> attempts) {
            return attempts
                    .p(new o<Throwable, g0<?>>() {
                        @Override
                        public g0<?> apply(Throwable throwable) {
                            // Held so the increment and check stay atomic with resetRetryCount.
                            synchronized (RetryWithDelay.this){
                                if (++retryCount <= maxRetries) {
                                    // When this Observable calls onNext, the original
                                    // Observable will be retried (i.e. re-subscribed).
                                    return b0.r(delayMillis,TimeUnit.MILLISECONDS);
                                }
                                // Max retries hit. Just pass the error along.
                                return b0.a(throwable);
                            }
                        }
                    });
        }
    }

    public static class DelayFunction implements o<b0<Object>, g0<?>> {
        private final int delayMillis;

        public DelayFunction(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public g0<?> apply(b0<Object> attempts) {
            return attempts.c(delayMillis, TimeUnit.MILLISECONDS);
        }
    }

}
