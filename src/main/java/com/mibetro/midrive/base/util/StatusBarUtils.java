package com.mibetro.midrive.base.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar helpers.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Dark status bar icons (for a light bar) when dark is true, light icons otherwise. False where
     * the system cannot change them (before Android 6).
     */
    public static boolean setStatusBarDarkMode(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
        return setStatusBarDarkMode(window, dark);
    }
}
