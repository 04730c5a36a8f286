/*
 * Builds the text for a SIM's first entry into the network: the device name, the monthly
 * allowance, and the start and end of the package period. The end date is derived from startTime
 * and lastMonths through Calendar arithmetic. The notice has no click action.
 */
package com.mibetro.electricscooter.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotifySimDeviceFirstTimeIntoNetBody extends NotifySIMMsgBody {

    /**
     * Formats dates as a four-digit year, a two-digit month and a two-digit day, each followed by
     * a Chinese unit character, in the default locale and time zone.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public int days;
    public int lastMonths;
    public long bytesEachMonth;
    public Date startTime;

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

    public void setBytesEachMonth(long bytesEachMonth) {
        this.bytesEachMonth = bytesEachMonth;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setLastMonths(int lastMonths) {
        this.lastMonths = lastMonths;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getMessage(Context context) {
        // startTime must be set before this runs, because formatting a null Date throws.
        String dateStr = mDateFormat.format(startTime);
        // The monthly allowance in bytes is turned into display text by FileUtil.
        String bytesEachMonthStr = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime.getTime());
        // The end date is the last day of the month lastMonths - 1 months after the start month.
        // lastMonths 1 ends in the start month; lastMonths 3 ends two months later.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Starting from day 1 means adding months never has to clamp the day. A lastMonths of 0
        // would land in the month before the start.
        cal.add(Calendar.MONTH, lastMonths - 1);
        // getActualMaximum reads the length of the month reached: 30 for April, 28 or 29 for
        // February.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endTime = mDateFormat.format(new Date(cal.getTimeInMillis()));
        // Template arguments, in order: device name, allowance text, start date, end date.
        String body = context.getString(R.string.notify_device_firsttime_net_body,
                getDeviceName(context), bytesEachMonthStr, dateStr, endTime);
        return body;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_device_firsttime_net);
    }

    /**
     * Not clickable, so there is no action label and both click handlers are empty.
     */
    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity customActivity, View view) {

    }


    @Override
    public String toString() {
        // Prints this class's period fields first, then the base fields.
        return "NotifySimDeviceFirstTimeIntoNetBody{" +
                "startTime=" + startTime +
                ", lastMonths=" + lastMonths +
                ", bytesEachMonth=" + bytesEachMonth +
                '}' + super.toString();
    }
}
