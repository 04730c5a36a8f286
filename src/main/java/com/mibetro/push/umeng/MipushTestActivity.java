/*
 * Umeng notification-click activity that mirrors its lifecycle and incoming push messages onto the
 * ActivityLifecycleListener returned by the application's getConfig(). Each callback runs the
 * superclass first and then forwards to that listener only when one was supplied. With a null
 * config, the activity acts as a plain Umeng click target.
 */
package com.mibetro.push.umeng;

import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ActivityLifecycleListener;
import com.umeng.message.UmengNotifyClickActivity;

public class MipushTestActivity extends UmengNotifyClickActivity {

    private static String className = MipushTestActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is fetched once here and reused by every later callback, which all run
        // after onCreate.
        lifecycleDelegate = BaseApplication.from(this).getConfig();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onActivityPaused(this);
        }
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // The push payload is read from the intent's "body" extra, which is null when absent, and
        // passed on as the event message.
        String message = intent.getStringExtra("body");
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onActivityEvent(this, message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onActivityStopped(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onActivityResumed(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onActivitySaveState(this, outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onActivityStarted(this);
        }
    }


    private ActivityLifecycleListener lifecycleDelegate;

}
