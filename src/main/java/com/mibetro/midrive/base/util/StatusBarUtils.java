package com.mibetro.midrive.base.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

    /**
     * A see-through status bar over the content.
     */
    public static void setTranslucentStatus(Window window, boolean translucent) {
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Lays the content out under the status bar (the screen pads its own top bar).
     */
    public static void setLayoutFullScreen(Window window, boolean fullScreen) {
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(fullScreen ? decor.getSystemUiVisibility() | flags : decor.getSystemUiVisibility() & ~flags);
    }
}
