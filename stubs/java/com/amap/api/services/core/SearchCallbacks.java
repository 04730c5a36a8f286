package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in helper of the AMap search SDK stand-in: answers are delivered on the main thread, as
 * the SDK's asynchronous calls do.
 */
public class SearchCallbacks {
    /** The SDK's success code. */
    public static final int CODE_OK = 1000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
