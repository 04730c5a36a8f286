/*
 * Forwards tracked events to the Umeng analytics agent, logging each event first. Both overloads
 * send with the application context rather than the context stored in the instance.
 */
package com.mibetro.analytics.umeng;

import android.content.Context;

import com.google.gson.Gson;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.EventTracker;
import com.mibetro.midrive.base.util.AppLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengAnalyst extends EventTracker{

    public static final String TAG = "UmengAnalyst";

    private Context mContext;
    private static UmengAnalyst sInstance;

    public UmengAnalyst(Context context){
        mContext = context;
    }

    /**
     * Creates the shared instance lazily. Later calls return that first instance, whatever context
     * they pass.
     */
    public static synchronized UmengAnalyst getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UmengAnalyst(context);
        }


        return sInstance;
    }

    @Override
    public void onEvent(String s) {
        AppLog.logDebug(TAG, "onEvent:" + s);
        MobclickAgent.onEvent(BaseApplication.getAppContext(), s);
    }

    @Override
    public void onEvent(String s, Map<String, Object> map) {
        // Gson turns the map into JSON only for the debug log line; the agent receives the map
        // itself.
        AppLog.logDebug(TAG, "onEvent:" + s + " map:" + new Gson().toJson(map));
        MobclickAgent.onEventObject(BaseApplication.getAppContext(), s, map);
    }

}
