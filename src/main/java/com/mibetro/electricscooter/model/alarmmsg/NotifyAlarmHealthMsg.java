/*
 * Builds the battery-aged alarm (1400), which has type-specific text and a "see" action that opens
 * the battery health screen.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmHealthMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        if (EVENT_BATTERY_AGED == getTriggerType())
            return context.getString(R.string.device_alarm_battery_too_old_msg_title);
        // Any type other than 1400 gives an empty title.
        return "";
    }

    @Override
    public String getMessage(Context context) {
        if (EVENT_BATTERY_AGED == getTriggerType())
            return context.getString(R.string.device_alarm_battery_too_old_msg_body, getDeviceName(context));
        // The same rule gives an empty body for other types.
        return "";
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_see);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // Opens the battery health screen with plugin and deviceId extras, whatever the trigger
        // type.
        requestDeviceHealth(customActivity);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public void handleOnClick(Context context) {

    }
}
