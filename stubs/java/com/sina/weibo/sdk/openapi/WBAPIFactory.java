/*
 * Stand-in for the Weibo SDK's factory: the API answers whether the Weibo app is installed.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
