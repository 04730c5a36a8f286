/*
 * Describes an expiring traffic package, where notifyContentType 1 to 4 selects the title, body,
 * action label and click behavior. Codes 1 to 3 act as charge notices and code 4 as a call notice.
 * Any other code shows generic unknown title and body strings, is not clickable and has a null
 * action label. For simType 3 each body switches to a separate resource that takes no format
 * arguments, and charge clicks go to requestScanTraffic_PSM instead of recharge.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.util.MirrorHelper;

public class NotifySimTrafficPackageExpiringBody extends NotifySIMMsgBody {
    /**
     * Defaults to 0 when unset, which lands in the unknown cases of every switch.
     */
    public int notifyContentType;

    @Override
    public boolean canClick() {
        // Must list the same codes handled by getActionName and handleOnClick, or a clickable
        // notice would have no label or no click behavior.
        return notifyContentType == 1 || notifyContentType == 2 || notifyContentType == 3 || notifyContentType == 4;
    }

    @Override
    public String getActionName(Context context) {
        // Codes 1 to 3 share the charge label, code 4 gets the call label, and other codes get
        // null.
        if (notifyContentType == 1 || notifyContentType == 2 || notifyContentType == 3) {
            return context.getString(R.string.sm_notify_action_charge);
        } else if (notifyContentType == 4) {
            return context.getString(R.string.sm_notify_action_call);
        }
        return null;
    }

    @Override
    public String getMessage(Context context) {
        String simLastStr = null;
        // The suffix is computed before the switch for every code. imsi therefore needs at least
        // four characters whenever msisdn is not chosen, even when the selected resource takes no
        // arguments. msisdn is chosen only for simType 2 with a non-empty value.
        if(simType == 2 && !TextUtils.isEmpty(msisdn)){
            simLastStr = msisdn.substring(msisdn.length() - 4);
        }else {
            simLastStr = imsi.substring(imsi.length()-4);
        }

        String message = null;
        switch (notifyContentType) {
            case 1:
                if(simType == 3){
                    //PSM
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_1_for_patch_sim);
                }else{
                    // Only code 1's standard resource also takes the product form, looked up from
                    // getPlugin. It is passed after the suffix, so the resource's placeholders
                    // must follow that order.
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_1, simLastStr, MirrorHelper.getProductForm(getPlugin(),context));
                }
                break;
            case 2:
                if(simType == 3){
                    //PSM
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_2_for_patch_sim);
                }else{
                    // Codes 2 to 4 pass just the suffix to their standard resources.
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_2, simLastStr);
                }
                break;
            case 3:
                if(simType == 3){
                    //PSM
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_3_for_patch_sim);
                }else{
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_3, simLastStr);
                }
                break;
            case 4:
                if(simType == 3){
                    //PSM
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_4_for_patch_sim);
                }else{
                    message = context.getString(R.string.sm_notify_sim_traffic_packge_expiring_body_4, simLastStr);
                }
                break;
            default:
                // Unknown codes show a fixed string without the SIM suffix.
                message = context.getString(R.string.sm_notify_unknow_content);
        }
        return message;
    }

    public int getNotifyContentType() {
        return notifyContentType;
    }

    @Override
    public String getTitle(Context context) {
        // Uses the same case set as getMessage, so a title and body always come from the same
        // code, and unknown codes get the generic title.
        switch (notifyContentType) {
            case 1:
                return context.getString(R.string.sm_notify_sim_traffic_packge_expiring_1);
            case 2:
                return context.getString(R.string.sm_notify_sim_traffic_packge_expiring_2);
            case 3:
                return context.getString(R.string.sm_notify_sim_traffic_packge_expiring_3);
            case 4:
                return context.getString(R.string.sm_notify_sim_traffic_packge_expiring_4);
            default:
                return context.getString(R.string.sm_notify_unknow_type);

        }
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        // Codes 1 to 3 share one charge path, split by simType in the same way as the message
        // resources.
        if (notifyContentType == 1 || notifyContentType == 2 || notifyContentType == 3) {
            if(simType == 3){
                //PSM
                requestScanTraffic_PSM(activity);
            }else{
                recharge(activity);
            }
        } else if (notifyContentType == 4) {
            // Code 4 calls, and every other code falls through without acting.
            call(activity);
        }
    }

    public void setNotifyContentType(int notifyContentType) {
        this.notifyContentType = notifyContentType;
    }

    @Override
    public String toString() {
        // Unlike the sibling notices, the parent's toString is placed inside the braces, directly
        // after the notifyContentType value with no separator.
        return "NotifySimTrafficPackageExpiringBody{ notifyContentType=" + notifyContentType + super.toString() +
                '}';
    }
}
