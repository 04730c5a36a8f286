/*
 * Abstract base for SIM notification bodies: subclasses supply title, body, action name and tap
 * handling, while this class holds the card identity (deviceId, imsi, msisdn, type, simType), the
 * owning device and the NotifyMsg passed in through setNotifyMsg. Subclasses read getSimCardEnd4
 * for the card tail shown in their text and call gotoSimTraffic to open the traffic view.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.CustomActivity;

public abstract class NotifySIMMsgBody implements NotifyMsgHandler {
    public static final int SIM_DEVICE_FIRST_TIME_INTO_NETWORK = 4;
    public static final int SIM_NETWORK_RESTORE = 8;
    public static final int SIM_GOT_PAY = 9;
    public static final int SIM_TRAFFIC_OVER = 10;
    public static final int SIM_TRAFFIC_PACKAGE_EXPIRING = 11;


    public NotifyMsg notifyMsg;
    public PlatformDevice device;
    public OfflineDeviceDTO offlineDeviceDTO;

    public String deviceId;
    public String imsi;
    public String msisdn;
    /**
     * These boxed Integers start at 0, but the setters accept null, so readers must allow for it.
     */
    public Integer type = 0;
    public Integer simType = 0;

    public PlatformDevice getDevice() {
        return device;
    }

    public void setDevice(PlatformDevice device) {
        this.device = device;
    }

    public Integer getSimType() {
        return simType;
    }

    public void setSimType(Integer simType) {
        this.simType = simType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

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

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
    /**
     * Prefers msisdn and falls back to imsi, returning the last four characters, so "12345678"
     * gives "5678"; when both are null or empty the result is an empty string.
     */
    public String getSimCardEnd4() {
        if (!TextUtils.isEmpty(msisdn)) {
            return msisdn.substring(msisdn.length() - 4);
        } else if (!TextUtils.isEmpty(imsi)) {
            return imsi.substring(imsi.length() - 4);
        }
        return "";
    }

    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public void gotoSimTraffic(Context context) {
        // Both deviceId and imsi must be non-empty for navigation; otherwise the tap does nothing
        // and no error is reported.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(imsi)) {
            MiDrive.getInstanceFrom(context).onDeviceStatus(device, deviceId, imsi);
        }
    }

    public void call(CustomActivity activity) {
        // ACTION_DIAL only opens the dialer with the number filled in and leaves placing the call
        // to the user.
        Intent dialIntent =  new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:4000000000");
        dialIntent.setData(data);
        activity.startActivity(dialIntent);
    }

    /**
     * Lists only the identity fields; subclasses append this text after their own fields.
     */
    @Override
    public String toString() {
        return "NotifySIMMsgBody{" +
                "deviceId=" + deviceId +
                ", imsi=" + imsi +
                ", msisdn=" + msisdn +
                ", type=" + type +
                ", simType=" + simType +
                '}';
    }

    /**
     * Plain holder for an offline device's id, type, module and channel, with boxed fields that
     * stay null until set.
     */
    public static class OfflineDeviceDTO {
        public String deviceId;

        public Integer type;

        public Integer module;

        public Long channel;

        public Long getChannel() {
            return channel;
        }

        public void setChannel(Long channel) {
            this.channel = channel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Integer getModule() {
            return module;
        }

        public void setModule(Integer module) {
            this.module = module;
        }
    }
}
