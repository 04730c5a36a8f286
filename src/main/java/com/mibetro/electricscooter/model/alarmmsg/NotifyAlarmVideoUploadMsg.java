/*
 * Builds the video upload alarm with a fixed title and a body naming the device. Its "see" action
 * opens the device's alarm list.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmVideoUploadMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.device_alarm_upload_video_msg_title);
    }

    @Override
    public String getMessage(Context context) {
        // Unlike the passive upload alarm, this body formats in the device name through
        // getDeviceName.
        return context.getString(R.string.device_alarm_upload_video_msg_body, getDeviceName(context));
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_see);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // Opens the alarm list with deviceId and plugin extras, not the alarm detail map.
        requestDeviceAlarmList(customActivity);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    /**
     * This Context-only overload is empty; only the activity overload navigates.
     */
    @Override
    public void handleOnClick(Context context) {

    }
}
