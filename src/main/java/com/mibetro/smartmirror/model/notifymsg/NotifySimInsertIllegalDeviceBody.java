/*
 * Supplies the title, body text and call action for a notice about a SIM being inserted into an
 * illegal device. The body formats a device label built from the inherited plugin and deviceId
 * fields. The notice is clickable, and a click from an activity goes to the inherited call method.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;

public class NotifySimInsertIllegalDeviceBody extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {
        StringBuilder sb = new StringBuilder();
        // Only "70maiSmartMirror" gets the "70mai-" prefix, and every other plugin value, unlisted
        // ones included, gets "MAIOS-". plugin must be non-null because equals is called on it.
        if (plugin.equals("MJSmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70maiSmartMirror")) {
            sb.append("70mai-");
        } else if (plugin.equals("70mai2SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai3SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai4SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai5SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai6SmartMirror")) {
            sb.append("MAIOS-");
        } else {
            sb.append("MAIOS-");
        }
        // Appends the last four characters of deviceId, so deviceId must be at least four long.
        // For example, plugin "70maiSmartMirror" with deviceId "X1234ABCD" gives "70mai-ABCD".
        sb.append(deviceId.substring(deviceId.length()-4));
        return context.getString(R.string.sm_notify_insert_illegal_device_body, sb.toString());
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_insert_illegal_device);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.sm_notify_action_call);
    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        call(customActivity);
    }

    /**
     * Only the activity overload acts on a click.
     */
    @Override
    public void handleOnClick(Context context) {
    }
}
