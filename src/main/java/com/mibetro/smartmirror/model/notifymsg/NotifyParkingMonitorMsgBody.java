/*
 * Describes a parking-monitor notification for one recorded video and opens its detail screen when
 * tapped. triggerType picks the wording: 0 and 2 share a title and build their message from the
 * car name and licence, 1 uses fixed text, and canResolve accepts only 0 through 2. Both click
 * overloads pass videoId to ParkMonitorDetailActivity under the video_id extra. setNotifyMsg
 * stores nothing, so the body works only from its own fields.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.activity.park.ParkMonitorDetailActivity;

public class NotifyParkingMonitorMsgBody implements NotifyMsgHandler {

    private String videoId;
    private long timestamp;
    private String accountCarId;
    private String accountCarLicense;
    private String plugin;
    private short triggerType;
    private String accountCarName;

    @Override
    public boolean canResolve() {
        // Accepts exactly the trigger values that getMessage and getTitle handle; any other value
        // would give an empty message and a null title.
        return triggerType >= 0 && triggerType <= 2;
    }

    public String getAccountCarId() {
        return accountCarId;
    }

    public String getAccountCarLicense() {
        return accountCarLicense;
    }

    public String getAccountCarName() {
        return accountCarName;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.sm_notify_see_now);
    }

    @Override
    public String getMessage(Context context) {

        if (triggerType == 0 || triggerType == 2){
            // If either car field is empty, content1 is filled with an empty string, even for
            // trigger 2, so no car text in parentheses appears.
            if((TextUtils.isEmpty(accountCarLicense))||(TextUtils.isEmpty(accountCarName))) {
                return context.getString(R.string.sm_notify_parking_monitor_msg_content1,"");
            } else {
                // A name of Sedan and a licence of AB123 give (Sedan, AB123), which goes into
                // content1 for trigger 0 or into content3 for trigger 2.
                String content = "(" + accountCarName + ", " + accountCarLicense + ")";
                return context.getString(triggerType == 0 ? R.string.sm_notify_parking_monitor_msg_content1 : R.string.sm_notify_parking_monitor_msg_content3, content);
            }
        } else if (triggerType == 1){
            return context.getString(R.string.sm_notify_parking_monitor_msg_content2);
        }
        return "";
    }

    public String getPlugin() {
        return plugin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getTitle(Context context) {

        if (triggerType == 0 || triggerType == 2){
            return context.getString(R.string.sm_notify_parking_monitor_msg_title_1);
        } else if (triggerType == 1){
            return context.getString(R.string.sm_notify_parking_monitor_msg_title_2);
        }
        return null;
    }

    public short getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean canClick() {
        return true;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void handleOnClick(Context context) {
        Intent intent = new Intent(context, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);
        // Starting an activity from a Context that is not an activity needs the new-task flag; the
        // activity overload below starts in the current task and leaves the flag out.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        Intent intent = new Intent(activity, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);

        activity.startActivity(intent);
    }

    /**
     * Ignores the passed message; nothing in this class reads it.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {

    }

    public void setAccountCarId(String accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setAccountCarLicense(String accountCarLicense) {
        this.accountCarLicense = accountCarLicense;
    }

    public void setAccountCarName(String accountCarName) {
        this.accountCarName = accountCarName;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTriggerType(short triggerType) {
        this.triggerType = triggerType;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
