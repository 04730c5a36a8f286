/*
 * Builds the traffic-exhausted notice, showing the last four IMSI characters, and always offers a
 * charge action. Clicking opens the mobile-data web page through requestScanTraffic, which also
 * finishes the current activity.
 */
package com.mibetro.electricscooter.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifySimTrafficOverBody extends NotifySIMMsgBody {
    public long total;
    public long used;
    public int month;
    public int year;

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }


    @Override
    public String getMessage(Context context) {
        String imsi = getImsi();
        // The IMSI must be non-null and at least four characters long, or substring throws.
        imsi = imsi.substring(imsi.length() - 4);
        String msg = context.getString(R.string.notify_sim_traffic_over_body, imsi);
        return msg;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_traffic_over);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_charge);
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {
        // The current activity is finished after the web page starts, so this must be the last
        // step.
        requestScanTraffic(customActivity);
    }

    @Override
    public String toString() {
        // An empty block of its own, followed by the base fields.
        return "NotifySimNetRestoreBody{" +
                '}' + super.toString();
    }
}
