/*
 * Notification body announcing that a parking video was uploaded. Title and message come from
 * resources, and a click from a Context or an activity opens the alarm detail screen through the
 * shared base helper.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyParkVideoUploadMsg extends NotifyMsgBody{
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_park_video_uploaded_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_park_video_uploaded);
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
     * The clicked View plays no part. Passing the activity as the Context means both overloads
     * send identical extras.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
        requestDeviceAlarmDetail(activity);
    }


    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }
}
