/*
 * Builds the title and body of a SIM traffic-package notification whose wording depends on
 * notifyContentType, with the card's last four characters from getSimCardEnd4 in the body. Tapping
 * it, from an activity view or a bare Context, goes to the SIM traffic screen through the shared
 * gotoSimTraffic helper.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyExpiring extends NotifySIMMsgBody {
    /**
     * Only 1 and 2 produce text; any other value, including the default 0, gives an empty title
     * and an empty body.
     */
    public int notifyContentType;

    @Override
    public String getMessage(Context context) {
        switch (notifyContentType) {
            case 1:
                return context.getString(R.string.notify_sim_expiring_body, getSimCardEnd4());
            case 2:
                return context.getString(R.string.notify_sim_expired_body, getSimCardEnd4());
            default:
                return "";
        }
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_charge);
    }

    @Override
    public String getTitle(Context context) {
        switch (notifyContentType) {
            case 1:
                return context.getString(R.string.notify_sim_expiring);
            case 2:
                return context.getString(R.string.notify_sim_expired);
            default:
                return "";
        }
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        gotoSimTraffic(activity);
    }

    @Override
    public void handleOnClick(Context context) {
        gotoSimTraffic(context);
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
