/*
 * Accepts an activity or fragment together with a result callback and offers start and
 * onActivityResult entry points, whose bodies keep no state and make no calls.
 */
package com.mibetro.midrive.app.start.launch;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mibetro.midrive.app.start.callback.ResultCallback;

public class LaunchHelper {
    public LaunchHelper(Activity activity, ResultCallback callback) {

    }

    public LaunchHelper(Fragment fragment, ResultCallback callback) {

    }

    public void start() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
