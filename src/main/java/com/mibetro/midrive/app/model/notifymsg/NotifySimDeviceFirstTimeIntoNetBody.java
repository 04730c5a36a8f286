/*
 * Message for a device's first network access, type code 4. It carries the plan's start time, its
 * length in months and the monthly byte allowance. getMessage formats the byte count with FileUtil
 * and the start date with a year-month-day pattern that has literal Chinese unit characters. It
 * then fills both values into one string resource together with the month count.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  startTime   Date    套餐的开始时间，即可以用的时间。
 *  lastMonths  int  月数，即套餐中有效的月数。
 *  bytesEachMonth  long  字节数，即每个月可用的流量数。
 */
public class NotifySimDeviceFirstTimeIntoNetBody extends NotifySIMMsgBody {
    /**
     * Each body has its own formatter. SimpleDateFormat is not thread-safe, and it uses the
     * default locale and time zone when it formats.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    Date startTime;
    int lastMonths;
    long bytesEachMonth;

    protected NotifySimDeviceFirstTimeIntoNetBody() {
        super(SIM_DEVICE_FIRST_TIME_INTO_NETWORK);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_device_firsttime_net);
    }

    @Override
    public String getMessage(Context context) {
        // Arguments reach the resource in the order formatted size, month count, start date.
        String fileSize = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
        // startTime must already be set; format throws on a null Date.
        String nowDate = mDateFormat.format(startTime);
        return context.getString(R.string.notify_device_firsttime_net_body, fileSize, lastMonths, nowDate);
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getLastMonths() {
        return lastMonths;
    }

    public void setLastMonths(int lastMonths) {
        this.lastMonths = lastMonths;
    }

    public long getBytesEachMonth() {
        return bytesEachMonth;
    }

    public void setBytesEachMonth(long bytesEachMonth) {
        this.bytesEachMonth = bytesEachMonth;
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
