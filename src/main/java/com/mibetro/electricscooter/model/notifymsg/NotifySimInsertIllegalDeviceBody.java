/*
 * Builds the illegal-device notice, naming the device through getDeviceName. It offers a call
 * action, and clicking opens the dialer through the inherited call helper.
 */
package com.mibetro.electricscooter.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifySimInsertIllegalDeviceBody extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {
        // getDeviceName returns the nickname when one is stored, otherwise the plugin name plus
        // the last four characters of deviceId.
        String body = context.getString(R.string.notify_insert_illegal_device_body, getDeviceName(context));
        return body;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_insert_illegal_device);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_call);
    }

    /**
     * Only the activity overload below acts; this Context overload is empty.
     */
    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        call(customActivity);
    }
}
