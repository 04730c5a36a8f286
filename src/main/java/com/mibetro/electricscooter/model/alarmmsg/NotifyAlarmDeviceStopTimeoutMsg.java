/*
 * Builds the alarm raised when a stopped device times out, with a fixed title and a body naming
 * the device. Its "see" action opens the vehicle security settings screen.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmDeviceStopTimeoutMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.device_alarm_device_stop_timeout_msg_title);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.device_alarm_device_stop_timeout_msg_body, getDeviceName(context));
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_see);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // It goes to the same security settings screen as the BLE key disconnect alarm, with
        // plugin and deviceId extras.
        requestDeviceSecurity(customActivity);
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
