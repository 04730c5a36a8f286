/*
 * Builds the network-restored notice, showing only the last four characters of the IMSI. The
 * notice has no action, so both click handlers are empty.
 */
package com.mibetro.electricscooter.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifySimNetRestoreBody extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {
        String imsi = getImsi();
        // The IMSI must be non-null and at least four characters long, or substring throws.
        imsi = imsi.substring(imsi.length() - 4);
        String body = context.getString(R.string.notify_sim_net_restore_body2, imsi);
        return body;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_net_restore);
    }

    /**
     * Not clickable, so getActionName returns null.
     */
    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
    }
}
