/*
 * Contract for handling messages, resume events and incoming intents for a BaseProjectActivity.
 * The activity is passed on each call that needs it.
 */
package com.mibetro.midrive.base.ui.controls;

import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

public interface ProjectActivityHandler {

    void handleMessage(BaseProjectActivity activity, String action, int target, String content);

    void onResume();

    void handleIntent(BaseProjectActivity activity, Intent intent, Bundle savedInstanceState);
}
