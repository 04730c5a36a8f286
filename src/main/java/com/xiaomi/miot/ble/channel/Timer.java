/*
 * Single-slot timeout on a given looper: start replaces anything pending and remembers the new
 * callback, and stop cancels and forgets it. A TimerCallback runs onTimerCallback, catches a
 * TimeoutException, then calls its resetCallback, which Channel routes to Timer.resetCallback so
 * isRunning turns false after firing. The methods synchronize on the Timer, so the record stays
 * consistent when read from another thread.
 */
package com.xiaomi.miot.ble.channel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeoutException;

public class Timer {
    private TimerCallback mCallback;
    private final Handler mHandler;

    public static abstract class TimerCallback implements Runnable {
        private String name;

        public abstract void onTimerCallback() throws TimeoutException;

        public abstract void resetCallback();

        public TimerCallback(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public final void run() {
            try {
                onTimerCallback();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            resetCallback();
        }
    }

    public Timer(Looper looper) {
        this.mHandler = new Handler(looper);
    }

    public synchronized String getName() {
        return isRunning() ? this.mCallback.getName() : "";
    }

    public synchronized boolean isRunning() {
        return this.mCallback != null;
    }

    public synchronized void resetCallback() {
        this.mCallback = null;
    }

    public synchronized void start(TimerCallback callback, long timeout) {
        // Removing with a null token clears every pending message; the Handler is private to this
        // Timer, so only its own callbacks are affected.
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandler.postDelayed(callback, timeout);
        this.mCallback = callback;
    }

    public synchronized void stop() {
        this.mHandler.removeCallbacksAndMessages(null);
        this.mCallback = null;
    }
}
