/*
 * Describes a SIM card's first network activation: the body names the card tail, the monthly data
 * allowance, the start date and an end date derived from startTime and lastMonths. The
 * notification has no action and ignores taps, since canClick is false and both click handlers are
 * empty.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotifyFirstIntoNet extends NotifySIMMsgBody {
    public Date startTime;
    public int lastMonths;
    public long bytesEachMonth;
    public int days;

    /**
     * The pattern gives year, month and day with CJK unit characters, and each instance keeps its
     * own formatter.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public long getBytesEachMonth() {
        return bytesEachMonth;
    }

    public int getDays() {
        return days;
    }

    public int getLastMonths() {
        return lastMonths;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setLastMonths(int lastMonths) {
        this.lastMonths = lastMonths;
    }

    public void setBytesEachMonth(long bytesEachMonth) {
        this.bytesEachMonth = bytesEachMonth;
    }

    public void setDays(int days) {
        this.days = days;
    }

    @Override
    public String getMessage(Context context) {
        // startTime must be set before getMessage is called, because it is both formatted here and
        // read for the end-date calculation below.
        String startTimeStr = mDateFormat.format(startTime);
        String bytesEachMonthStr = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime.getTime());
        // The start month counts as the first month, so lastMonths 3 from the 10th of a month
        // advances two months to the 10th, and the next line moves to that month's last day,
        // giving an end on the last day of the third month.
        calendar.add(Calendar.MONTH, lastMonths - 1);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        String endTime = mDateFormat.format(new Date(calendar.getTimeInMillis()));
        return context.getString(R.string.notify_sim_firsttime_net_body, getSimCardEnd4(), bytesEachMonthStr, startTimeStr, endTime);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_firsttime_net);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {

    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String toString() {
        return "NotifySimDeviceFirstTimeIntoNetBody{" +
                "startTime=" + startTime +
                ", lastMonths=" + lastMonths +
                ", bytesEachMonth=" + bytesEachMonth +
                '}' + super.toString();
    }
}
