/*
 * Static helpers that mirror page visibility into the Umeng agent. Each start or end call marks
 * the page for the agent's page timing and also records a separate enter or leave event, whose map
 * holds the page name under "key".
 */
package com.mibetro.analytics.umeng;

import android.content.Context;

import com.mibetro.midrive.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengPageTracker {

    public static void startPage(String pageName){
        MobclickAgent.onPageStart(pageName);

        Map<String, Object> map = new HashMap<>();
        map.put("key", pageName);
        MobclickAgent.onEventObject(BaseApplication.getAppContext(), "Event_inpage", map);
    }


    public static void endPage(String pageName){
        MobclickAgent.onPageEnd(pageName);
        Map<String, Object> map = new HashMap<>();
        map.put("key", pageName);
        MobclickAgent.onEventObject(BaseApplication.getAppContext(), "Event_outpage", map);
    }

    /**
     * Pause and resume pass the caller's context straight to the agent and record no page events.
     */
    public static void pauseAnalytics(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void resumeAnalytics(Context context) {
        MobclickAgent.onResume(context);
    }

}
