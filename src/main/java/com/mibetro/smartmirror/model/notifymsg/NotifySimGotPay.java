/*
 * Builds the message for a paid data package on a SIM, choosing the text by simType and
 * packetType. The card is shown by the last four characters of msisdn when simType is 2 and msisdn
 * is not empty, and by those of imsi otherwise. When simType is 3 only base and addition packages
 * get their own text; other SIM types also handle the unknown type, and any combination left over
 * ends in the generic unknown text. The notice cannot be clicked.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.smartmirror.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifySimGotPay extends NotifySIMMsgBody {

    /**
     * Expected packetType values; any other value, or 0, produces the unknown-content text.
     */
    public static final int PACKET_TYPE_UNKNOWN = 0;
    public static final int PACKET_TYPE_BASE = 1;
    public static final int PACKET_TYPE_ADDITION = 2;

    public int packetType;
    public Date startTime;
    public int lastMonths;
    public long bytesEachMonth;
    public int days;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    @Override
    public String getActionName(Context context) {
        return null;
    }

    public long getBytesEachMonth() {
        return bytesEachMonth;
    }

    public int getDays() {
        return days;
    }

    public int getLastMonths() {
        return lastMonths;
    }

    @Override
    public String getMessage(Context context) {

        String pre;
        // Falls back to imsi whenever simType is not 2 or msisdn is empty, so the identifier used
        // must have at least four characters for substring to work; msisdn ABCDEFGH gives EFGH.
        if (simType == 2 && !TextUtils.isEmpty(msisdn)) {
            pre = msisdn.substring(msisdn.length() - 4);
        } else {
            pre = imsi.substring(imsi.length() - 4);
        }
        // Both strings are computed before any branch, so startTime must be non-null even for
        // messages that do not show it.
        String bytesDesc = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
        String startTimeDesc = mDateFormat.format(startTime);
        // Here a base package shows the suffix and days, and an addition also shows the size; any
        // other type falls to the final unknown text.
        if (simType == 3) {
            if (packetType == PACKET_TYPE_BASE) {
                return context.getString(R.string.sm_notify_sim_got_pay_body1_for_patch_sim, pre, days);
            } else if (packetType == PACKET_TYPE_ADDITION) {
                return context.getString(R.string.sm_notify_sim_got_pay_body2_for_patch_sim, pre, bytesDesc, days);
            }
        } else {
            if (packetType == PACKET_TYPE_UNKNOWN) {
                return context.getString(R.string.sm_notify_unknow_content);
            } else if (packetType == PACKET_TYPE_BASE) {
                // lastMonths + "" turns the month count into a string before formatting.
                return context.getString(R.string.sm_notify_sim_got_pay_body1, pre, lastMonths + "", bytesDesc, startTimeDesc);
            } else if (packetType == PACKET_TYPE_ADDITION) {
                return context.getString(R.string.sm_notify_sim_got_pay_body2, pre, bytesDesc);
            }
        }
        return context.getString(R.string.sm_notify_unknow_content);
    }

    public int getPacketType() {
        return packetType;
    }

    public Date getStartTime() {
        return startTime;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_sim_got_pay);
    }

    @Override
    public boolean canClick() {
        return false;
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

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void handleOnClick(Context context) {
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {

    }

    @Override
    public String toString() {
        return "NotifySimGotPay{" +
                "packetType=" + packetType +
                ", startTime=" + startTime +
                ", lastMonths=" + lastMonths +
                ", bytesEachMonth=" + bytesEachMonth +
                "}" + super.toString();
    }
}
