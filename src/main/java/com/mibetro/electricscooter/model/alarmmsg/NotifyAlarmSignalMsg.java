/*
 * Builds a weak-signal alarm for information only: fixed title and body, an acknowledgement label,
 * no click behaviour.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyAlarmSignalMsg extends NotifyAlarmMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.device_alarm_signal_msg_title);
    }

    @Override
    public String getMessage(Context context) {
        // The body has no format argument, so no device name lookup is done.
        return context.getString(R.string.device_alarm_signal_msg_body);
    }

    @Override
    public String getActionName(Context context) {
        // The label is an acknowledgement string instead of the "see" label the other alarms use.
        return context.getString(R.string.know);
    }

    @Override
    public boolean canClick() {
        // Not clickable, and both click handlers below are empty, so a click has no effect.
        return false;
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {

    }

    @Override
    public void handleOnClick(Context context) {

    }
}
