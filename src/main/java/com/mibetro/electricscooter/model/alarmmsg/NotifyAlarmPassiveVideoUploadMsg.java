/*
 * Builds the passive video upload alarm with a fixed title and body. Its "see" action opens the
 * device's alarm list.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmPassiveVideoUploadMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.device_alarm_passive_upload_video_msg_title);
    }

    @Override
    public String getMessage(Context context) {
        // The body takes no format argument, so unlike most alarms it does not call getDeviceName
        // or touch the database.
        return context.getString(R.string.device_alarm_passive_upload_video_msg_body);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_see);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // It reaches the same alarm list as the other video upload and abnormal alarms, passing
        // deviceId and plugin.
        requestDeviceAlarmList(customActivity);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public void handleOnClick(Context context) {

    }
}
