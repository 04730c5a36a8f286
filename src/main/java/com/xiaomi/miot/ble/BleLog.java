/*
 * Sends debug, error and warning messages through a swappable Logger. Each static method asks
 * getLogger for the installed sLogger and falls back to DEFAULT, which passes the same tag and
 * message to android.util.Log.
 */
package com.xiaomi.miot.ble;

import android.util.Log;

public class BleLog {

    public interface Logger{
        void d(String tag, String message);
        void e(String tag, String message);
        void w(String tag, String message);
    }

    public static void d(String tag, String message){
        getLogger().d(tag, message);
    }

    public static void e(String tag, String message){
        getLogger().e(tag, message);
    }

    private static Logger getLogger(){
        return sLogger != null ? sLogger : DEFAULT;
    }

    /**
     * Passing null puts logging back on the android.util.Log default, because getLogger falls back
     * whenever sLogger is null.
     */
    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void w(String tag, String message){
        getLogger().w(tag, message);
    }

    private static final Logger DEFAULT = new Logger() {
        @Override
        public void d(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void e(String tag, String message) {
            Log.e(tag, message);
        }

        @Override
        public void w(String tag, String message) {
            Log.w(tag, message);
        }
    };

    /**
     * Marked volatile so that a logger set on one thread is seen by logging calls on other
     * threads.
     */
    private static volatile Logger sLogger;
}
