/*
 * Supplies fixed title and message strings for a passed SIM real-name check. The notice cannot be
 * clicked, has no action name, and both click handlers do nothing.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;

public class NotifySimAuthPassBody extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.sm_notify_sim_pass_body);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_sim_pass);
    }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        // Returns null rather than a label, matching canClick being false, so callers must not
        // assume a label exists.
        return null;
    }

    @Override
    public void handleOnClick(Context context) {
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {

    }

    @Override
    public String toString() {
        return "NotifySimAuthPassBody{" +
                "}" + super.toString();
    }
}
