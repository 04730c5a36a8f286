/*
 * Four-level logging interface. DEFAULT sends each level to android.util.Log under the tag API.
 * ApiClient falls back to DEFAULT when given no logger, and HttpCaller sends OkHttp body logs to
 * debug.
 */
package com.mibetro.midrive.base.http;

import android.util.Log;

public interface Logger2 {
    Logger2 DEFAULT = new Logger2() {
        private static final String TAG = "API";

        @Override
        public void info(String message) {
            Log.i(TAG, message);
        }

        @Override
        public void warning(String message) {
            Log.w(TAG, message);
        }

        @Override
        public void debug(String message) {
            Log.d(TAG, message);
        }

        @Override
        public void error(String message) {
            Log.e(TAG, message);
        }
    };

    void info(String message);

    void warning(String message);

    void debug(String message);

    void error(String message);
}
