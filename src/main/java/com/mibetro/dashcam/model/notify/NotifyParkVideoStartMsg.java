/*
 * Notification body for the start of a parking video. Its text comes from string resources and its
 * action is labelled as viewing. A click from either entry point opens the device alarm detail for
 * this message's device and video id.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyParkVideoStartMsg extends NotifyMsgBody {
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_park_video_start_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_park_video_start);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public void handleOnClick(Context context) {
        requestDeviceAlarmDetail(context);
    }

    /**
     * The View argument is unused and the activity is passed as the Context, so this overload
     * behaves exactly like the Context one.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
        requestDeviceAlarmDetail(activity);
    }
}
