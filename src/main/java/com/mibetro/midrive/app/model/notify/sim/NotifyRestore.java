/*
 * Produces the title and body telling that a SIM card's network service is back, with the card's
 * last four characters in the body. It offers no action name, returns false from canClick and does
 * nothing in either tap handler.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyRestore extends NotifySIMMsgBody {
    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_sim_net_restore_body, getSimCardEnd4());
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_net_restore);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {

    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public boolean canClick() {
        return false;
    }
}
