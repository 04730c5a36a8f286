/*
 * Converts sp and dp values to pixels by scaling them with the display metrics of the given
 * Resources.
 */
package com.mibetro.midrive.base.util;

import android.content.res.Resources;

public class DensityUtils {
    public static float spToPx(Resources resource, float sp) {
        return sp * resource.getDisplayMetrics().scaledDensity;
    }

    public static float dpToPx(Resources resource, float dp) {
        return dp * resource.getDisplayMetrics().density + 0.5f;
    }
}
