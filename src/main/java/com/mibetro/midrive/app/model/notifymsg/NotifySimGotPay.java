/*
 * Payment-received message, type code 9, describing a purchased plan. It carries packet type,
 * start date, length in months and monthly bytes. getMessage picks one of two text resources by
 * packetType and fills in the last four IMSI characters and the formatted values. Any other packet
 * type gives the generic unknown content.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * packetType  int  类型，0是未知，1是基础套餐，2是增值套餐。
 * startTime   Date    套餐的开始时间，即可以用的时间。
 * lastMonths  int  月数，即套餐中有效的月数。
 * bytesEachMonth  long  字节数，即每个月可用的流量数。
 */
public class NotifySimGotPay extends NotifySIMMsgBody {
    /**
     * Codes for packetType. Only 1 and 2 have their own text; 0 and any other value use the
     * unknown content.
     */
    public static final int PACKET_TYPE_UNKNOWN = 0;
    public static final int PACKET_TYPE_BASE = 1;
    public static final int PACKET_TYPE_ADDITION = 2;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public int packetType;
    public Date startTime;
    public int lastMonths;
    public long bytesEachMonth;

    /**
     * Public here, unlike the other SIM bodies. The fields are public too, so code outside the
     * package can build or change an instance.
     */
    public NotifySimGotPay() {
        super(SIM_GOT_PAY);
    }

    public int getPacketType() {
        return packetType;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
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
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_got_pay);
    }

    @Override
    public String getMessage(Context context) {
        // All three values are computed before the switch. Every branch, including the unknown
        // one, therefore needs an IMSI of at least four characters and a non-null startTime.
        String fileSize = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
        // Keeps only the last four characters, so an IMSI ending in 1234 is shown as 1234.
        String imsi = getImsi().substring(getImsi().length() - 4);
        String nowDate = mDateFormat.format(startTime);
        String action;
        switch (packetType){
            case PACKET_TYPE_BASE:
                // Base plan: the arguments are IMSI tail, months as a string, formatted size and
                // start date, in that order.
                action = context.getString(R.string.notify_sim_got_pay_body1, imsi, String.valueOf(lastMonths), fileSize, nowDate);
                break;
            case PACKET_TYPE_ADDITION:
                // Add-on plan: only the IMSI tail and size are passed; months and start date are
                // not shown.
                action = context.getString(R.string.notify_sim_got_pay_body2, imsi, fileSize);
                break;
            case PACKET_TYPE_UNKNOWN:
            default:
                action = context.getString(R.string.notify_unknow_content);
                break;
        }
        return action;
    }

    @Override
    public String toString() {
        return "NotifySimGotPay{" +
                "packetType=" + packetType +
                ", startTime=" + startTime +
                ", lastMonths=" + lastMonths +
                ", bytesEachMonth=" + bytesEachMonth +
                '}' + super.toString();
    }
}
