/*
 * Lazily starts one shared HandlerThread whose looper runs all Channel protocol work, and lets it
 * be stopped. get uses double-checked locking on the volatile field, so concurrent first calls
 * create only one thread.
 */
package com.xiaomi.miot.ble.channel;

import android.os.HandlerThread;
import android.os.Looper;

public class ChannelLooper {
    private static volatile Looper sWorkerLooper = null;

    static Looper get() {
        if (sWorkerLooper == null) {
            synchronized (ChannelLooper.class) {
                if (sWorkerLooper == null) {
                    HandlerThread workerThread = new HandlerThread("Channel Dispatcher");
                    workerThread.start();
                    sWorkerLooper = workerThread.getLooper();
                }
            }
        }
        return sWorkerLooper;
    }

    /**
     * Quits after pending messages are handled; the next get starts a fresh thread, while Channels
     * already built keep handlers bound to the old looper.
     */
    public static void quitSafely() {
        if (sWorkerLooper != null) {
            synchronized (ChannelLooper.class) {
                if (sWorkerLooper != null) {
                    sWorkerLooper.quitSafely();
                    sWorkerLooper = null;
                }
            }
        }
    }
}
