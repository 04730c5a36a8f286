/*
 * Notification body for a parking-monitor alert that supplies its title, message and action text
 * and opens ParkMonitorDetailActivity on click. The text depends on triggerType, and for types 0
 * and 2 the car name and license are appended only when both are present. Either click path passes
 * videoId to the detail screen.
 */
package com.mibetro.midrive.app.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.activity.ParkMonitorDetailActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyParkingMonitorMsgBody implements NotifyMsgHandler {
    /**
     * 告警类型
     */
    private short triggerType;

    /**
     * 告警视频ID
     */
    private String videoId;
    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 帐户车辆ID
     */
    private String accountCarId;

    /**
     * 帐户车辆名称
     */
    private String accountCarName;

    /**
     * 帐户车辆车牌号
     */
    private String accountCarLicense;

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
        return context.getString(R.string.notify_see_now);
    }

    @Override
    public String getMessage(Context context) {
        // Example: triggerType 0 with name "A" and license "B" formats content1 with "(A, B)"; if
        // either value is empty the argument is an empty string instead. Any type other than 0, 1
        // or 2 yields an empty string, not null.
        switch (triggerType) {
            case 0:
                //车牌号及车辆名称不存在，车牌号及名称取消拼接
                if (TextUtils.isEmpty(accountCarLicense) || TextUtils.isEmpty(accountCarName)) {
                    return context.getString(R.string.notify_parking_monitor_msg_content1,"");
                }
                return context.getString(R.string.notify_parking_monitor_msg_content1,"(" + this.accountCarName + ", " + this.accountCarLicense + ")");
            case 1:
                return context.getString(R.string.notify_parking_monitor_msg_content2);
            case 2:
                //车牌号及车辆名称不存在，车牌号及名称取消拼接
                if (TextUtils.isEmpty(accountCarLicense) || TextUtils.isEmpty(accountCarName)) {
                    return context.getString(R.string.notify_parking_monitor_msg_content1,"");
                }
                return context.getString(R.string.notify_parking_monitor_msg_content3,"(" + this.accountCarName + ", " + this.accountCarLicense + ")");
            default:
                return "";
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getTitle(Context context) {
        // Types 0 and 2 share the first title; any other value outside 0 to 2 returns null, unlike
        // getMessage, which returns an empty string.
        switch (triggerType) {
            case 0:
            case 2:
                return context.getString(R.string.notify_parking_monitor_msg_title_1);
            case 1:
                return context.getString(R.string.notify_parking_monitor_msg_title_2);
            default:
                return null;
        }
    }

    public short getTriggerType() {
        return triggerType;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * This variant may receive a non-Activity context, so FLAG_ACTIVITY_NEW_TASK is added, which
     * Android requires when starting an activity from outside an activity; the detail screen reads
     * the id under the key video_id.
     */
    @Override
    public void handleOnClick(Context activity) {
        Intent intent = new Intent(activity, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", this.videoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        activity.startActivity(intent);
    }

    /**
     * Launched from an activity, so no new-task flag is needed; the extra key must stay identical
     * to the one in the other variant.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        Intent intent = new Intent(activity, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", this.videoId);
        activity.startActivity(intent);
    }

    @Override
    public boolean canClick() {
        return true;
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


    /**
     * Empty body: the NotifyMsg passed in is not kept and changes no field.
     */
    @Override
    public void setNotifyMsg(NotifyMsg msg) {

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
