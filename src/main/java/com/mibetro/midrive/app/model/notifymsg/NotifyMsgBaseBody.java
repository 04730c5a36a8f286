package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

/**
 * The body of one message of the older message list: the device and SIM it is about, its type,
 * and the title and text it shows.
 */
public abstract class NotifyMsgBaseBody {
    protected String deviceId;
    protected String imsi;
    protected int type;

    public NotifyMsgBaseBody(int type) {
        this.type = type;
    }

    public abstract String getTitle(Context context);

    public abstract String getMessage(Context context);

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
