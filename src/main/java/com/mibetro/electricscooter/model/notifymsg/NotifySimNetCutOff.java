/*
 * Builds the network cut-off notice, with text and action chosen by reason. Capacity-out offers a
 * charge action that opens the mobile-data page. Carrier-required and auth offer a call action
 * that opens the dialer. Any other reason, including the default 0, gets a generic message and no
 * action.
 */
package com.mibetro.electricscooter.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifySimNetCutOff extends NotifySIMMsgBody {

    public static final int REASON_CAPACITY_OUT = 1;
    public static final int REASON_CARRIER_REQUIRED = 2;
    public static final int REASON_AUTH = 3;

    /**
     * Expected to be one of the REASON codes; any other value takes the default branches below.
     */
    public int reason;

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String getMessage(Context context) {
        String imsi = getImsi();
        // The IMSI must be non-null and at least four characters long, or substring throws.
        imsi = imsi.substring(imsi.length() - 4);
        switch (reason) {
            case REASON_CAPACITY_OUT:
                return context.getString(R.string.notify_sim_net_cutoff_reason1, imsi);
            case REASON_CARRIER_REQUIRED:
                return context.getString(R.string.notify_sim_net_cutoff_reason2, imsi);
            case REASON_AUTH:
                return context.getString(R.string.notify_sim_net_cutoff_reason3, imsi);
            default:
                return context.getString(R.string.notify_sim_net_cutoff_reason_other, imsi);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_net_cutoff);
    }

    @Override
    public boolean canClick() {
        // Must stay in step with getActionName and the activity click switch, so a new reason
        // needs all three updated.
        return reason == REASON_CAPACITY_OUT || reason == REASON_CARRIER_REQUIRED || reason == REASON_AUTH;
    }

    @Override
    public String getActionName(Context context) {
        // Auth and carrier-required share the call label; capacity-out gets the charge label.
        switch (reason) {
            case REASON_AUTH:
            case REASON_CARRIER_REQUIRED:
                return context.getString(R.string.notify_action_call);
            case REASON_CAPACITY_OUT:
                return context.getString(R.string.notify_action_charge);
            default:
                return null;
        }
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // Reasons outside 1 to 3 do nothing here, matching canClick returning false for them.
        switch (reason) {
            case REASON_CAPACITY_OUT:
                // Opens the mobile-data page and finishes the current activity.
                requestScanTraffic(customActivity);
                break;
            case REASON_AUTH:
            case REASON_CARRIER_REQUIRED:
                call(customActivity);
                break;
        }
    }

    @Override
    public String toString() {
        // Prints the reason first, then the base fields.
        return "NotifySimNetCutOff{" +
                "reason=" + reason +
                '}' + super.toString();
    }
}
