/*
 * Stand-in for the QQ open SDK (not served by any registry): QQ and Qzone sharing are possible
 * only with the QQ app installed.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tencent {
    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportShareToQQ(Context context) {
        return isQQInstalled(context);
    }

    public static boolean isSupportPushToQZone(Context context) {
        return isQQInstalled(context);
    }
}
