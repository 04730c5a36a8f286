/*
 * Builds the message saying that a device's SIM first joined the network, naming the device model
 * and the data allowance. The plugin string selects which plugin singleton supplies the name, with
 * MaiPlugin as the fallback. When simType is 3 the message reports a day count from days; for any
 * other value it formats bytesEachMonth and works out an end date from startTime and lastMonths.
 * The notice has no action and cannot be clicked.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.smartmirror.MJPlugin;
import com.mibetro.smartmirror.Mai2Plugin;
import com.mibetro.smartmirror.Mai3Plugin;
import com.mibetro.smartmirror.Mai4Plugin;
import com.mibetro.smartmirror.Mai5Plugin;
import com.mibetro.smartmirror.Mai6Plugin;
import com.mibetro.smartmirror.MaiPlugin;
import com.mibetro.smartmirror.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotifySimDeviceFirstTimeIntoNetBody extends NotifySIMMsgBody {

    /**
     * Must be set before getMessage is called, because it is formatted on every path.
     */
    public Date startTime;
    public int lastMonths;
    public long bytesEachMonth;
    public int days;

    /**
     * SimpleDateFormat is not thread-safe; this one belongs to the instance and is used only in
     * getMessage. The pattern prints a zero-padded year, month and day, each followed by its
     * Chinese unit character.
     */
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
        String pluginName;
        String startDateStr = mDateFormat.format(startTime);
        // Putting the literal first in each equals call means a null plugin falls through to
        // MaiPlugin instead of throwing.
        if ("MJSmartMirror".equals(getPlugin())) {
            pluginName = MJPlugin.getInstance(context).getPluginName();
        } else if ("70mai2SmartMirror".equals(getPlugin())) {
            pluginName = Mai2Plugin.getInstance(context).getPluginName();
        } else if ("70mai3SmartMirror".equals(getPlugin())) {
            pluginName = Mai3Plugin.getInstance(context).getPluginName();
        } else if ("70mai4SmartMirror".equals(getPlugin())) {
            pluginName = Mai4Plugin.getInstance(context).getPluginName();
        } else if ("70mai5SmartMirror".equals(getPlugin())) {
            pluginName = Mai5Plugin.getInstance(context).getPluginName();
        } else if ("70mai6SmartMirror".equals(getPlugin())) {
            pluginName = Mai6Plugin.getInstance(context).getPluginName();
        } else {
            pluginName = MaiPlugin.getInstance(context).getPluginName();
        }
        String bytesDesc;
        String endDateStr;
        // The simType 3 string takes the name, the start date and days, and ignores bytesEachMonth
        // and lastMonths.
        if (simType == 3) {
            return context.getString(R.string.sm_notify_device_firsttime_net_body_for_patch_sim, pluginName, startDateStr, days);
        } else {
            bytesDesc = FileUtil.formatFileSize(getBytesEachMonth(), "B", 0);
            Calendar c = Calendar.getInstance();
            // Works on a fresh Calendar in the default time zone, so startTime itself is never
            // changed.
            c.setTimeInMillis(startTime.getTime());
            // Moves to the first day of the start month before adding whole months, then to the
            // last day of the resulting month.
            c.set(Calendar.DAY_OF_MONTH, 1);
            // lastMonths 1 adds nothing, so the end is the start month's last day. lastMonths 3
            // ends on the last day of the month two months later.
            c.add(Calendar.MONTH, lastMonths - 1);
            // getActualMaximum gives the real length of the month reached, so the end falls on day
            // 30 in a 30-day month and on day 31 in a 31-day month.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date endDate = new Date(c.getTimeInMillis());
            endDateStr = mDateFormat.format(endDate);
            // Fills the placeholders in this order: device name, allowance text, start date, end
            // date.
            return context.getString(R.string.sm_notify_device_firsttime_net_body, pluginName, bytesDesc, startDateStr, endDateStr);
        }
    }

    public Date getStartTime() {
        return startTime;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_device_firsttime_net);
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

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "NotifySimDeviceFirstTimeIntoNetBody{" +
                "startTime=" + startTime +
                ", lastMonths=" + lastMonths +
                ", bytesEachMonth=" + bytesEachMonth +
                "}" + super.toString();
    }


    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {

    }
}
