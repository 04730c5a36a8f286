/*
 * Builds the notification shown after a SIM data purchase, choosing title and body by packetType:
 * a base plan names the card tail, month count, monthly allowance and start date, while an add-on
 * pack names only the card tail and allowance. Tapping it from an activity view or a bare Context
 * goes to the SIM traffic screen through gotoSimTraffic.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifyGotPay extends NotifySIMMsgBody {
    /**
     * PACKET_TYPE_UNKNOWN has no case of its own in the switches below, so it and any other
     * unlisted value take the default branch.
     */
    public static final int PACKET_TYPE_UNKNOWN = 0;
    public static final int PACKET_TYPE_BASE = 1;
    public static final int PACKET_TYPE_ADDITION = 2;
    public Date startTime;
    public int lastMonths;

    public long bytesEachMonth;
    // 1-基础包；2-加油包
    public int packetType;
    public int days;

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

    public int getPacketType() {
        return packetType;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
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
        // Both strings are built before the switch, so startTime must be set even for an add-on
        // pack whose text does not use it.
        String startTimeStr = mDateFormat.format(startTime);
        String bytesEachMonthStr = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
        switch (packetType) {
            case PACKET_TYPE_BASE:
                // lastMonths goes into the text through String.valueOf, so 12 becomes "12".
                return context.getString(R.string.notify_sim_package_pay_success_body, getSimCardEnd4(), String.valueOf(lastMonths), bytesEachMonthStr, startTimeStr);
            case PACKET_TYPE_ADDITION:
                return context.getString(R.string.notify_sim_refueling_bag_pay_body, getSimCardEnd4(), bytesEachMonthStr);
            // Unrecognised types still get a generic body text, while getTitle returns an empty
            // title for the same values.
            default:
                return context.getString(R.string.notify_unknow_content);
        }
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_see_now);
    }

    @Override
    public String getTitle(Context context) {
        switch (packetType) {
            case PACKET_TYPE_BASE:
                return context.getString(R.string.notify_sim_package_pay_success);
            case PACKET_TYPE_ADDITION:
                return context.getString(R.string.notify_sim_refueling_bag_pay_success);
            default:
                return "";
        }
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
}
