/*
 * Stand-in for the Umeng share SDK's WeChat handler, over the served WeChat OpenSDK.
 */
package com.umeng.socialize.handler;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMWXHandler {
    private final Context context;

    public UMWXHandler(Context context) {
        this.context = context;
    }

    public boolean isInstall() {
        try {
            context.getPackageManager().getPackageInfo(SHARE_MEDIA.WEIXIN.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PlatformConfig.Platform getConfig() {
        return PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN);
    }

    public IWXAPI getWXApi() {
        PlatformConfig.Platform config = getConfig();
        return WXAPIFactory.createWXAPI(context, config != null ? config.getAppid() : null);
    }
}
