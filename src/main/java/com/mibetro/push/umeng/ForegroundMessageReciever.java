/*
 * Handles the foreground-message broadcast that PushUmengApplicationAgent sends when Umeng is not
 * showing notifications in the foreground, and hands the message's title and custom payload to
 * BaseApplication.onDismiss.
 */
package com.mibetro.push.umeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.ActivityManager;

public class ForegroundMessageReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
        if (data != null && "com.mibetro.push.umeng.ForegroundMessage".equals(data.getAction())) {
            // The broadcast is dropped while the app is in the background, so onDismiss runs only
            // in the foreground.
            if (ActivityManager.getInstance().isBackground()) {
                return;
            }
            String title = data.getStringExtra("title");
            String custom = data.getStringExtra("custom");
            BaseApplication app = BaseApplication.from(context);
            app.onDismiss(app, title, custom);
        }
    }
}
