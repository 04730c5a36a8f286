/*
 * Produces the notification for a SIM card whose data use has run over, naming only the card's
 * last four characters in its body and offering a charge action. Tapping it from an activity view
 * or a bare Context goes to the SIM traffic screen through gotoSimTraffic; year, month, total and
 * used are carried with plain accessors and do not enter the text.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyOver extends NotifySIMMsgBody {
    public int year;
    public int month;
    public long total;
    public long used;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    @Override
    public String getMessage(Context context) {
        // The body depends only on getSimCardEnd4, which yields an empty string when neither
        // msisdn nor imsi is set.
        return context.getString(R.string.notify_sim_traffic_over_body, getSimCardEnd4());
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_action_charge);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_traffic_over);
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

    @Override
    public String toString() {
        return "NotifySimNetRestoreBody{" +
                '}' + super.toString();
    }
}
