package com.brareza.zxing.util;

import android.util.Log;

/**
 * Debug log of the scanner.
 */
public class Logger2 {
    private static final String TAG = "zxing";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
