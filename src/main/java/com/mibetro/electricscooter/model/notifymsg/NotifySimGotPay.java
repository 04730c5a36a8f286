/*
 * Builds the text for a SIM package purchase, choosing the template by packetType. An add-on shows
 * the IMSI tail and the monthly allowance; a base package also shows its length in months and its
 * start date. Any other packetType, including the default 0, falls back to a generic
 * unknown-content string. The notice has no click action.
 */
package com.mibetro.electricscooter.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifySimGotPay extends NotifySIMMsgBody {
    /**
     * Values for packetType; an unset field is 0 and so reads as unknown.
     */
    public static final int PACKET_TYPE_UNKNOWN = 0;
    public static final int PACKET_TYPE_BASE = 1;
    public static final int PACKET_TYPE_ADDITION = 2;

    public int days;
    public int lastMonths;
    public long bytesEachMonth;
    public Date startTime;
    public int packetType;

    /**
     * Same date pattern as the other SIM notices: four-digit year, two-digit month and day, each
     * with a Chinese unit character.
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

    public void setBytesEachMonth(long bytesEachMonth) {
        this.bytesEachMonth = bytesEachMonth;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setLastMonths(int lastMonths) {
        this.lastMonths = lastMonths;
    }

    public void setPacketType(int type) {
        this.packetType = type;
    }

    public int getPacketType() {
        return packetType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getMessage(Context context) {
        String imsi = getImsi();
        // Keeps the last four IMSI characters, so a 15-digit IMSI ending in 4321 gives 4321. A
        // null IMSI, or one shorter than four characters, throws.
        imsi = imsi.substring(imsi.length() - 4);
        // Both values are computed before the switch, so startTime must be non-null even for an
        // add-on or an unknown packet.
        String dateStr = mDateFormat.format(startTime);
        String bytesEachMonthStr = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
        switch (packetType) {
            case PACKET_TYPE_ADDITION:
                return context.getString(R.string.notify_sim_got_pay_body2,
                        imsi,
                        bytesEachMonthStr);
            case PACKET_TYPE_BASE:
                // lastMonths is passed into the template as text through String.valueOf.
                return context.getString(R.string.notify_sim_got_pay_body1,
                        imsi,
                        String.valueOf(lastMonths),
                        bytesEachMonthStr,
                        dateStr);
            // Reached for PACKET_TYPE_UNKNOWN and for any code not declared above.
            default:
                return context.getString(R.string.notify_unknow_content);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_got_pay);
    }

    /**
     * Not clickable, so there is no action label and both click handlers do nothing.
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
}
