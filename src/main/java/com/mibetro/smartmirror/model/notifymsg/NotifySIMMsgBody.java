/*
 * Base for SIM-card notifications. It holds the SIM identifiers, device id, plugin, type and
 * simType that subclasses read to choose their text and tap action, and it provides helpers that
 * open web pages about the card. Each helper builds an intent for WebViewActivity carrying
 * deviceId and imsi. recharge and the _PSM variants also read a URL from the shared config
 * returned by SmartMirror.getSmartMirrorConfigModel(), while requestRealNameVF sends url_type 2
 * instead of a URL. setNotifyMsg keeps the whole message in notifyMsg.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Intent;
import android.net.Uri;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.SmartMirror;
import com.mibetro.smartmirror.model.config.SmartMirrorConfigModel;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;

public abstract class NotifySIMMsgBody implements NotifyMsgHandler {

    public String imsi;
    public String msisdn;
    public String deviceId;
    /**
     * type and simType default to 0, so a body whose simType was never set takes the branches for
     * values other than 3 in subclasses.
     */
    public Integer type = 0;
    public Integer simType = 0;
    public String plugin;
    public NotifyMsg notifyMsg;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
     * no call permission is needed.
     */
    public void call(CustomActivity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:4000000000");
        intent.setData(data);
        activity.startActivity(intent);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPlugin() {
        return plugin;
    }

    public Integer getSimType() {
        return simType;
    }

    public Integer getType() {
        return type;
    }

    public void recharge(CustomActivity activity) {
        // Opens the same h5MobileData page as requestScanTraffic_PSM, but without the imsi_type
        // extra.
        SmartMirrorConfigModel c = SmartMirror.getSmartMirrorConfigModel();
        String url = c.h5MobileData;
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("imsi", imsi);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_traffic_scan_title));
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public void requestRealNameVF(CustomActivity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("imsi", imsi);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_auth_title));
        // Sends url_type 2 instead of a url extra, unlike the other helpers here, which pass the
        // page address directly.
        intent.putExtra("url_type", 2);
        activity.startActivity(intent);
    }

    public void requestRealNameVF_PSM(CustomActivity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        SmartMirrorConfigModel c = SmartMirror.getSmartMirrorConfigModel();
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("imsi", imsi);
        // Only the _PSM helpers add imsi_type; the shown subclasses call requestRealNameVF_PSM
        // only when simType is 3.
        intent.putExtra("imsi_type", simType);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_auth_title));
        intent.putExtra("url", c.h5SimRealnameAuth);
        activity.startActivity(intent);
    }

    public void requestScanTraffic_PSM(CustomActivity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        SmartMirrorConfigModel c = SmartMirror.getSmartMirrorConfigModel();
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("imsi", imsi);
        intent.putExtra("imsi_type", simType);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_traffic_scan_title));
        intent.putExtra("url", c.h5MobileData);
        activity.startActivity(intent);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public void setSimType(Integer simType) {
        this.simType = simType;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Lists the identifiers and both type codes but not notifyMsg; subclasses append this text
     * after their own fields.
     */
    @Override
    public String toString() {
        return "NotifySIMMsgBody{" +
                "deviceId=" + deviceId + ", " +
                "plugin = " + plugin + ", " +
                "imsi=" + imsi + ", " +
                "msisdn=" + msisdn + ", " +
                "type=" + type + ", " +
                "simType=" + simType +
                '}';
    }
}
