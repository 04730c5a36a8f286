/*
 * Supplies the text and the tap behaviour for a first-registration SIM notification, reusing the
 * real-name request helpers of NotifySIMMsgBody.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;

public class NotifyFirstRegisterBody extends NotifySIMMsgBody {

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.sm_notify_action_auth);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.sm_notify_sim_firsttime_register_body);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_sim_firsttime_register);
    }

    /**
     * The Context-only overload has no effect here; only the activity overload below opens a page.
     */
    @Override
    public void handleOnClick(Context context) {
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        // Unboxes simType, so it must not be null. The value 3 opens the configured
        // h5SimRealnameAuth page with imsi_type, and every other value, including the default 0,
        // uses the url_type 2 request.
        if (this.simType == 3) {
            requestRealNameVF_PSM(activity);
        } else {
            requestRealNameVF(activity);
        }
    }
}
