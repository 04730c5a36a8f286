/*
 * Stand-in for the Umeng share SDK's share request. With the platform's app installed, the text
 * of the content goes to it by a plain ACTION_SEND; without it, the share fails with that
 * reason.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private final Activity activity;
    private BaseMediaObject media;
    private String text;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        String appPackage = platform.getAppPackage();
        try {
            activity.getPackageManager().getPackageInfo(appPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, new IllegalStateException(platform + ": " + appPackage + " is not installed"));
            return;
        }
        String body = media != null ? media.toText() : "";
        if (text != null) {
            body = text + "\n" + body;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(appPackage).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, body.trim());
        try {
            activity.startActivity(send);
            listener.onResult(platform);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }
}
