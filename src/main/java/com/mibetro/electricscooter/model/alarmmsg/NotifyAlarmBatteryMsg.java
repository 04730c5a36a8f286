/*
 * Builds battery alarms for five trigger types: 700, 800, 901, 1200 and 1201. Each type picks its
 * own title and body. Only battery-off (700) has an action label, is clickable, and opens the
 * alarm list.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmBatteryMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        // The branches compare the int constants with the Integer trigger type, which unboxes it
        // before each test.
        if (EVENT_BATTERY_OFF == getTriggerType())
            return context.getString(R.string.device_alarm_battery_off_msg_title);
        if (EVENT_BATTERY_LOW == getTriggerType())
            return context.getString(R.string.device_alarm_battery_low_msg_title);
        if (EVENT_BATTERY_DEFENCE == getTriggerType())
            return context.getString(R.string.device_alarm_battery_too_low_msg_title);
        if (EVENT_CONTROLBATTERY_LOW20 == getTriggerType())
            return context.getString(R.string.device_alarm_control_battery_low_msg_title);
        if (EVENT_CONTROLBATTERY_LOW5 == getTriggerType())
            return context.getString(R.string.device_alarm_control_battery_too_low_msg_title);
        // A trigger type outside the five gives an empty title rather than null, for example 900
        // or the default 0.
        return "";
    }

    @Override
    public String getMessage(Context context) {
        if (EVENT_BATTERY_OFF == getTriggerType())
            return context.getString(R.string.device_alarm_battery_off_msg_body, getDeviceName(context));
        if (EVENT_BATTERY_LOW == getTriggerType())
            return context.getString(R.string.device_alarm_battery_low_msg_body, getDeviceName(context));
        if (EVENT_BATTERY_DEFENCE == getTriggerType())
            return context.getString(R.string.device_alarm_battery_too_low_msg_body, getDeviceName(context));
        if (EVENT_CONTROLBATTERY_LOW20 == getTriggerType())
            return context.getString(R.string.device_alarm_control_battery_low_msg_body, getDeviceName(context));
        if (EVENT_CONTROLBATTERY_LOW5 == getTriggerType())
            return context.getString(R.string.device_alarm_control_battery_too_low_msg_body, getDeviceName(context));
        // Unknown types give an empty body in the same way as the title.
        return "";
    }

    @Override
    public String getActionName(Context context) {
        if (EVENT_BATTERY_OFF == getTriggerType())
            return context.getString(R.string.notify_action_see);
        // Every type except battery-off returns null here, so those alarms have no action label.
        return null;
    }

    @Override
    public boolean canClick() {
        // Kept in step with getActionName and handleOnClick, which also treat only 700 as
        // actionable.
        return EVENT_BATTERY_OFF == getTriggerType();
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // This guard repeats the canClick test, so a click on a low-battery alarm starts no
        // activity.
        if (EVENT_BATTERY_OFF == getTriggerType())
            requestDeviceAlarmList(customActivity);
    }

    @Override
    public void handleOnClick(Context context) {

    }
}
