/*
 * Supplies the title, message and auth action for a failed SIM real-name check, and routes taps to
 * the same real-name helpers as the first-registration body.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;

public class NotifySimAuthFailBody extends NotifySIMMsgBody {

    /**
     * remark is stored and printed by toString, but getMessage does not include it.
     */
    public String remark;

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
        return context.getString(R.string.sm_notify_sim_auth_fail_body);
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_sim_auth_fail);
    }

    @Override
    public void handleOnClick(Context context) {
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        // simType must not be null here; the value 3 goes to the configured real-name page with
        // imsi_type, and any other value uses the url_type 2 request.
        if (this.simType == 3) {
            requestRealNameVF_PSM(activity);
        } else {
            requestRealNameVF(activity);
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Produces, for example, NotifySimAuthFailBody{remark=x}NotifySIMMsgBody{...}.
        return "NotifySimAuthFailBody{" +
                "remark=" + remark +
                "}" + super.toString();
    }

}
