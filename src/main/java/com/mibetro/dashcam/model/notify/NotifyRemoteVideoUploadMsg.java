/*
 * Notification body for a remotely requested video that has been uploaded, labelled from string
 * resources. Clicking from a Context or an activity opens the device alarm detail screen using the
 * ids stored on this body.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyRemoteVideoUploadMsg extends NotifyMsgBody {
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_remote_video_uploaded_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_remote_video_uploaded);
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
     * The View is not used and the activity is the Context for the launch, so both overloads give
     * the same result and depend on the same ids.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
        requestDeviceAlarmDetail(activity);
    }
}
