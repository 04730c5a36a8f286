/*
 * Notification body whose title and message come from the high-temperature string resources, with
 * an acknowledgement string as its action label.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyHighTemperatureMsg extends NotifyMsgBody {
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_high_temperature_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_high_temperature);
    }

    /**
     * Returns false and both click handlers below are empty, so this notice opens no screen and
     * its action only acknowledges.
     */
    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.know);
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity activity, View v) {

    }
}
