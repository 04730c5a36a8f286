/*
 * Notification body for the fence alert, with title and message taken from string resources and a
 * view action label. A click from either a plain Context or an activity opens the device alarm
 * detail screen for this message.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyFenceMsg extends NotifyMsgBody{
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_fence_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_fence);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    @Override
    public void handleOnClick(Context context) {
        requestDeviceAlarmDetail(context);
    }

    /**
     * The View is ignored and the activity serves as the Context, so both overloads start the same
     * screen with the same extras.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
        requestDeviceAlarmDetail(activity);
    }
}
