/*
 * Describes a SIM network cut-off, where the reason code chooses the message, the action label and
 * the click behavior. canClick, getActionName and handleOnClick each test the same three codes, so
 * a new code must be added to all three to stay consistent. For code 1, simType 3 switches both
 * the message and the click path to a separate variant.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;

public class NotifySimNetCutOff extends NotifySIMMsgBody {
    /**
     * These are the recognised reason codes. Any other value, including the default 0, gets the
     * generic message, is not clickable and has a null action label.
     */
    public static final int REASON_CAPACITY_OUT = 1;
    public static final int REASON_CARRIER_REQUIRED = 2;
    public static final int REASON_AUTH = 3;

    /**
     * Written directly or through setReason, and read by every display and click method.
     */
    public int reason;

    @Override
    public boolean canClick() {
        return reason == REASON_CAPACITY_OUT || reason == REASON_CARRIER_REQUIRED || reason == REASON_AUTH;
    }

    @Override
    public String getActionName(Context context) {
        // Code 1 gets the charge label, codes 2 and 3 get the call label, and any other code gets
        // null.
        if (reason == REASON_CAPACITY_OUT) {
            return context.getString(R.string.sm_notify_action_charge);
        } else if (reason == REASON_CARRIER_REQUIRED || reason == REASON_AUTH) {
            return context.getString(R.string.sm_notify_action_call);
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {


        String simLastStr = null;
        // The suffix comes from msisdn only when simType is 2 and msisdn is non-empty, and
        // otherwise from imsi. Whichever string is used needs at least four characters.
        if(simType == 2 && !TextUtils.isEmpty(msisdn)){
            simLastStr = msisdn.substring(msisdn.length() - 4);
        }else {
            simLastStr = imsi.substring(imsi.length()-4);
        }

        String message = null;
        switch (reason) {
            case REASON_CAPACITY_OUT:
                // Both branches pass the same four-character suffix and differ only in the
                // resource chosen.
                if(simType == 3){
                    //PSM
                    message = context.getString(R.string.sm_notify_sim_net_cutoff_reason1_for_patch_sim, simLastStr);
                }else{
                    message = context.getString(R.string.sm_notify_sim_net_cutoff_reason1, simLastStr);
                }
                break;
            case REASON_CARRIER_REQUIRED:
                message = context.getString(R.string.sm_notify_sim_net_cutoff_reason2, simLastStr);
                break;
            case REASON_AUTH:
                message = context.getString(R.string.sm_notify_sim_net_cutoff_reason3, simLastStr);
                break;
            // Covers 0 and any unrecognised code, still showing the SIM suffix.
            default:
                message = context.getString(R.string.sm_notify_sim_net_cutoff_reason_other, simLastStr);
        }
        return message;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_sim_net_cutoff);
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // Code 1 routes simType 3 to requestScanTraffic_PSM and other types to recharge, while
        // codes 2 and 3 go to call. Other codes do nothing, matching canClick returning false for
        // them.
        if (reason == REASON_CAPACITY_OUT) {
            if(simType == 3){
                //PSM
                requestScanTraffic_PSM(customActivity);
            }else{
                recharge(customActivity);
            }
        } else if (reason == REASON_CARRIER_REQUIRED || reason == REASON_AUTH) {
            call(customActivity);
        }

    }

    @Override
    public String toString() {
        // Includes reason, then appends the parent's toString after the closing brace.
        return "NotifySimNetCutOff{" +
                "reason=" + reason +
                '}'+super.toString();
    }
}
