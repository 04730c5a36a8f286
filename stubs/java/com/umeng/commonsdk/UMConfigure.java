/*
 * Stand-in for the Umeng common SDK's UMConfigure. The served com.umeng.umsdk:common is built
 * without the stack map frames a Java VM verifies, so it cannot load on the host; no analytics
 * backend exists here either. init records the app key and channel and marks the SDK ready.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;
    static boolean logEnabled;
    static String appKey;
    static String channel;

    public static synchronized void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        initialized = true;
        if (logEnabled) {
            Log.d("UMConfigure", "init " + appKey + " channel " + channel);
        }
    }

    public static synchronized boolean getInitStatus() {
        return initialized;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
