/*
 * Describes a notice that a SIM's traffic is used up. It is always clickable and always offers the
 * charge label. simType 3 selects a separate message resource and sends clicks to
 * requestScanTraffic_PSM, while other types use the standard message and recharge. The year,
 * month, used and total values are stored with getters and setters, but none of the text or click
 * methods here read them.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;

public class NotifySimTrafficOverBody extends NotifySIMMsgBody {

    /**
     * These four values are carried only, and getMessage, getTitle and toString ignore them.
     */
    public int year;
    public int month;
    public long used;
    public long total;

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.sm_notify_action_charge);
    }

    @Override
    public String getMessage(Context context) {


        String simLastStr = null;
        // msisdn is preferred for simType 2 when non-empty, otherwise imsi, and either needs at
        // least four characters.
        if(simType == 2 && !TextUtils.isEmpty(msisdn)){
            simLastStr = msisdn.substring(msisdn.length() - 4);
        }else {
            simLastStr = imsi.substring(imsi.length()-4);
        }

        String message = null;
        // Both variants receive the same suffix, and simType alone picks the resource.
        if(simType == 3){
            //PSM
            message = context.getString(R.string.sm_notify_sim_traffic_over_body_for_patch_sim,
                    simLastStr);
        }else{
            message = context.getString(R.string.sm_notify_sim_traffic_over_body, simLastStr);
        }
        return message;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_sim_traffic_over);
    }

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    public int getYear() {
        return year;
    }

    @Override
    public void handleOnClick(Context context) {

    }

    /**
     * Splits on simType exactly as getMessage does, so the shown text and the click path stay
     * paired.
     */
    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        if(simType == 3){
            //PSM
            requestScanTraffic_PSM(customActivity);
        }else{
            recharge(customActivity);
        }
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Leaves out year, month, used and total, showing only the parent's fields.
        return "NotifySimTrafficOverBody{" +
                '}'+super.toString();
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
