/*
 * Stand-in for the Umeng share SDK's entry point: the WeChat handler, and the activity-result
 * hook (no platform app answers here, so there is nothing to complete).
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

public class UMShareAPI {
    private static UMShareAPI sInstance;
    private final UMWXHandler wxHandler;

    private UMShareAPI(Context context) {
        wxHandler = new UMWXHandler(context.getApplicationContext());
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    /**
     * The WeChat handler for WEIXIN and WEIXIN_CIRCLE; null for other platforms.
     */
    public UMWXHandler getHandler(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE ? wxHandler : null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
