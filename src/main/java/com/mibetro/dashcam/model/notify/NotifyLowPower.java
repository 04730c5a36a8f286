/*
 * Notification body whose title and message come from the low-power string resources; its action
 * label is an acknowledgement string.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyLowPower extends NotifyMsgBody{
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_low_power_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_low_power);
    }

    /**
     * Not clickable: both click handlers are empty, so unlike the view-type notices no detail
     * screen is started.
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
