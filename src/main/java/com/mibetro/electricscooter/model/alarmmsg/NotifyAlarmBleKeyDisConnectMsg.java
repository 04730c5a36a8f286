/*
 * Builds the BLE key disconnect alarm with a fixed title and a body naming the device. Its "see"
 * action opens the vehicle security settings screen for that device.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmBleKeyDisConnectMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.device_alarm_ble_key_disconnect_msg_title);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.device_alarm_ble_key_disconnect_msg_body, getDeviceName(context));
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_see);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // Opens the security settings and passes the plugin and deviceId extras that
        // requestDeviceSecurity sets.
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
