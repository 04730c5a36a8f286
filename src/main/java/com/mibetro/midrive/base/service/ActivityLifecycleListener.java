/*
 * Callbacks that pass an activity to a listener at each lifecycle stage, plus onActivityEvent,
 * which carries the activity together with a gotoPage string.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleListener {
    void onActivityStarted(Activity activity);

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityEvent(Activity activity, String gotoPage);

    void onActivityResumed(Activity activity);

    void onActivitySaveState(Activity activity, Bundle outState);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);
}
