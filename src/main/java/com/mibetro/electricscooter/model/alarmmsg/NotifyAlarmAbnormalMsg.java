/*
 * Builds an abnormal-device alarm with a fixed title, a body naming the device, and a "see" action
 * that opens the device's alarm list.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmAbnormalMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.device_alarm_abnormal_msg_title);
    }

    @Override
    public String getMessage(Context context) {
        // getDeviceName supplies the nickname or the plugin-based fallback as the body's format
        // argument.
        return context.getString(R.string.device_alarm_abnormal_msg_body, getDeviceName(context));
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_see);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        requestDeviceAlarmList(customActivity);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    /**
     * This Context-only overload does nothing; navigation happens only in the activity overload.
     */
    @Override
    public void handleOnClick(Context context) {

    }
}
