/*
 * Base for dashcam notification bodies. It stores the device id, plugin, video id, trigger type
 * and the NotifyMsg being shown. Subclasses supply text and click behaviour, and the ones that
 * open a detail call requestDeviceAlarmDetail, which reads deviceId and vedioId.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.content.Intent;

import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

public abstract class NotifyMsgBody implements NotifyMsgHandler{
    public static final int EVENT_PARK_VIDEO_START = 2001;
    public static final int EVENT_PARK_VIDEO_UPLOAD = 2901;
    public static final int EVENT_REMOTE_VIDEO_UPLOAD = 2902;
    public static final int EVENT_REMOTE_PHOTO_UPLOAD = 2903;
    public static final int EVENT_FENCE = 2002;
    public static final int EVENT_HIGH_TEMP = 2003;
    public static final int EVENT_LOW_POWER = 2004;

    private String deviceId;
    private String plugin;
    private String vedioId;
    /**
     * Starts at 0 rather than null, so getTriggerType returns 0 until set; passing null to the
     * setter still stores null.
     */
    private Integer triggerType = 0;
    private NotifyMsg notifyMsg;

    public String getDeviceId() {
        return deviceId;
    }

    public NotifyMsg getNotifyMsg() {
        return notifyMsg;
    }

    public String getPlugin() {
        return plugin;
    }

    public Integer getTriggerType() {
        return triggerType;
    }

    public String getVedioId() {
        return vedioId;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Required by NotifyMsgHandler; the body keeps a reference to the message it renders.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public void setTriggerType(Integer triggerType) {
        this.triggerType = triggerType;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }

    /**
     * Shared helper for the clickable subclasses: it starts DeviceAlarmActivity and sends vedioId
     * under the alarm_id key. Both ids should be set before a click, otherwise the extras carry
     * null.
     */
    void requestDeviceAlarmDetail(Context context) {
        Intent intent = new Intent(context, DeviceAlarmActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("alarm_id", vedioId);
        context.startActivity(intent);
    }
}
