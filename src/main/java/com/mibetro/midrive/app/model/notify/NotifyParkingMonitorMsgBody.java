/*
 * Parking-monitor alert where triggerType 0, 1 or 2 picks the title and body strings, optionally
 * naming the car by its name and plate, and a click opens the monitor detail screen for videoId.
 * triggerType is a primitive short, so an unset value reads as 0. canResolve accepts only values 0
 * to 2.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.prakmonitor.ParkMonitorDetailActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyParkingMonitorMsgBody implements NotifyMsgHandler {

    private long timestamp;
    private short triggerType;
    private String videoId;
    private String accountCarId;
    private String accountCarLicense;
    private String accountCarName;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTriggerType(short triggerType) {
        this.triggerType = triggerType;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public short getTriggerType() {
        return triggerType;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(String accountCarId) {
        this.accountCarId = accountCarId;
    }

    public String getAccountCarLicense() {
        return accountCarLicense;
    }

    public void setAccountCarLicense(String accountCarLicense) {
        this.accountCarLicense = accountCarLicense;
    }

    public String getAccountCarName() {
        return accountCarName;
    }

    public void setAccountCarName(String accountCarName) {
        this.accountCarName = accountCarName;
    }

    /**
     * Triggers 0 and 2 share the first title and trigger 1 uses the second. Any other value
     * returns null rather than an empty string.
     */
    public String getTitle(Context context) {
        switch (triggerType){
            case 0:
                return context.getString(R.string.notify_parking_monitor_msg_title_1);
            case 1:
                return context.getString(R.string.notify_parking_monitor_msg_title_2);
            case 2:
                return context.getString(R.string.notify_parking_monitor_msg_title_1);
        }
        return null;
    }

    public String getMessage(Context context) {
        switch (triggerType){
            case 0:
            case 2:
                // Car details are added only when both name and plate are non-empty. Otherwise the
                // first content string is used with an empty argument, even for trigger 2, which
                // then does not get its third content string.
                if (TextUtils.isEmpty(accountCarLicense)
                        || TextUtils.isEmpty(accountCarName)) {
                    return context.getString(R.string.notify_parking_monitor_msg_content1, "");
                }
                // For example, name "Sedan" and plate "AB123" give "(Sedan, AB123)", which fills
                // content1 for trigger 0 and content3 for trigger 2.
                String extraCar = "(" + accountCarName + ", " + accountCarLicense + ")";
                return context.getString(triggerType == 0 ? R.string.notify_parking_monitor_msg_content1
                        : R.string.notify_parking_monitor_msg_content3, extraCar);
            // Trigger 1 uses a fixed string with no car details.
            case 1:
                return context.getString(R.string.notify_parking_monitor_msg_content2);
        }
        // Values outside 0 to 2 give an empty body.
        return "";
    }

    public boolean canClick() {
        return true;
    }

    public String getActionName(Context context) {
        return context.getString(R.string.notify_see_now);
    }

    /**
     * The Context variant adds FLAG_ACTIVITY_NEW_TASK because Android requires it when starting an
     * activity from a non-activity context.
     */
    public void handleOnClick(Context context) {
        Intent intent = new Intent(context, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Started from an activity, so no flag is needed and the detail screen joins the current task.
     */
    public void handleOnClick(CustomActivity context, View view) {
        Intent intent = new Intent(context, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);

        context.startActivity(intent);
    }

    /**
     * Ignores the wrapper message; all data arrives through the setters.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {

    }

    @Override
    public boolean canResolve() {
        return triggerType >= 0 && triggerType <= 2;
    }
}
