/*
 * Stand-in for the Umeng analytics MobclickAgent (see UMConfigure for why the served SDK is not
 * used). With no analytics backend, events and page visits are written to the log once
 * UMConfigure.init has run, and dropped before that, as the SDK does.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static void record(String what) {
        if (UMConfigure.getInitStatus()) {
            Log.i(TAG, what);
        }
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        record("event " + eventId + " " + attributes);
    }

    public static void onPageStart(String page) {
        record("page start " + page);
    }

    public static void onPageEnd(String page) {
        record("page end " + page);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }
}
