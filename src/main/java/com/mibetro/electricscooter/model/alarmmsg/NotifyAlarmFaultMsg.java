/*
 * Builds fault alarms for three trigger types: battery error (900), motor error (1000) and handle
 * error (1100). The title and body follow the type. The repair action, the clickability and the
 * click target are the same for every type.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmFaultMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        if (EVENT_BATTERY_ERROR == getTriggerType())
            return context.getString(R.string.device_alarm_battery_fault_msg_title);
        if (EVENT_MACHINE_ERROR == getTriggerType())
            return context.getString(R.string.device_alarm_motor_fault_msg_title);
        if (EVENT_HANDLE_ERROR == getTriggerType())
            return context.getString(R.string.device_alarm_turn_fault_msg_title);
        // Any other trigger type, including the default 0, gives an empty title.
        return "";
    }

    @Override
    public String getMessage(Context context) {
        if (EVENT_BATTERY_ERROR == getTriggerType())
            return context.getString(R.string.device_alarm_battery_fault_msg_body, getDeviceName(context));
        if (EVENT_MACHINE_ERROR == getTriggerType())
            return context.getString(R.string.device_alarm_motor_fault_msg_body, getDeviceName(context));
        if (EVENT_HANDLE_ERROR == getTriggerType())
            return context.getString(R.string.device_alarm_turn_fault_msg_body, getDeviceName(context));
        // Unknown types give an empty body, matching the title.
        return "";
    }

    @Override
    public String getActionName(Context context) {
        // The repair label is returned for every trigger type, even one whose title and body came
        // back empty.
        return context.getString(R.string.notify_action_repair);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // The click always opens the repair web page, whatever the trigger type; only the text
        // depends on the type.
        requestDeviceRepair(customActivity);
    }

    @Override
    public boolean canClick() {
        // Always clickable, so even an unknown trigger type leads to the repair page.
        return true;
    }

    @Override
    public void handleOnClick(Context context) {

    }
}
