/*
 * Builds the vehicle-moved alarm with a fixed title and a body naming the device. Its "see" action
 * opens the alarm detail map for this specific alarm.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmMoveMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.device_alarm_move_msg_title);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.device_alarm_move_msg_body, getDeviceName(context));
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_see);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // Of the messages shown here, only this click passes the stored vedioId, which
        // requestDeviceAlarmDetail sends as the alarm id.
        requestDeviceAlarmDetail(customActivity);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public void handleOnClick(Context context) {

    }
}
