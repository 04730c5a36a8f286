package com.mibetro.midrive.base.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup for screens with text input: the content is resized above the soft keyboard.
 */
public class ActivityHelper {

    public static void setup(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
