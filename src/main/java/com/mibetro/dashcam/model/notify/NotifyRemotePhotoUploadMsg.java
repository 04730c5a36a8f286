/*
 * Notification body for a remotely requested photo that has been uploaded. Title and message are
 * resource strings. Either click overload opens the device alarm detail screen with this body's
 * device id and its vedioId as the alarm id.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyRemotePhotoUploadMsg extends NotifyMsgBody {
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_remote_photo_uploaded_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_remote_photo_uploaded);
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
     * The clicked View plays no part, and the activity stands in as the Context, so the screen
     * opened is the same as from the Context overload.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
        requestDeviceAlarmDetail(activity);
    }
}
