/*
 * Abstract base for SIM notification handlers. It carries the SIM and device identifiers and two
 * type codes, all filled through setters, and gives subclasses shared helpers. Subclasses supply
 * the title, message and click behaviour. They use getDeviceName to label the scooter, call to
 * open the dialer and requestScanTraffic to open the mobile-data web page. requestScanTraffic also
 * finishes the calling activity, so it should be the last step of a click handler.
 */
package com.mibetro.electricscooter.model.notifymsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.config.ElectricScooterConfigModel;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;

public abstract class NotifySIMMsgBody implements NotifyMsgHandler {
    public static final int SIM_NETWORK_CUTOFF = 7;
    public static final int SIM_NETWORK_RESTORE = 8;
    public static final int SIM_DEVICE_FIRST_TIME_INTO_NETWORK = 4;
    public static final int SIM_GOT_PAY = 9;
    public static final int SIM_TRAFFIC_OVER = 10;
    public static final int SIM_INSERT_ILLEGAL_DEVICE = 12;

    public String imsi;
    public String msisdn;
    public String plugin;
    public String deviceId;

    /**
     * Defaults to 0, which none of the codes above uses, so an unset type matches no kind.
     */
    public Integer type = 0;
    public Integer simType = 0;

    public NotifyMsg notifyMsg;

    public void setType(Integer type) {
        this.type = type;
    }

    public void setSimType(Integer simType) {
        this.simType = simType;
    }

    public String getDeviceName(Context context) {
        // Looks up the stored device for deviceId; a missing record or an empty nickname falls
        // through to the generated label.
        DBDevice meeloDevice = DbManager.getInstance(context).getDevice(deviceId);
        if (meeloDevice != null && !TextUtils.isEmpty(meeloDevice.getDeviceNickName())) {
            return meeloDevice.getDeviceNickName();
        } else {
            // deviceId must be non-null and at least four characters long, or substring throws.
            // For an id ending in 6789 with no nickname, the result is the plugin name, a dash and
            // 6789.
            return ScooterUtils.getPluginName(context, getPlugin()) + '-' + deviceId.substring(deviceId.length() - 4);
        }
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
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

    public void setPlugin(String plugin) {
        this.plugin = plugin;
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

    public Integer getSimType() {
        return simType;
    }

    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public void call(CustomActivity customActivity) {
        // ACTION_DIAL only puts the number into the dialer; the user still places the call, so no
        // call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:4000000000"));
        customActivity.startActivity(callIntent);
    }

    @Override
    public String toString() {
        // Subclasses append this output after their own fields.
        return "NotifySIMMsgBody{" +
                "deviceId=" + deviceId +
                ", plugin = " + plugin +
                ", imsi=" + imsi +
                ", msisdn=" + msisdn +
                ", type=" + type +
                ", simType=" + simType +
                '}';
    }

    public void requestScanTraffic(CustomActivity customActivity) {
        Intent intent = new Intent(customActivity, WebViewActivity.class);
        // The config must already be loaded; a null model throws when h5MobileData is read below.
        ElectricScooterConfigModel config = ElectricScooter.getElectricScooterConfigModel();
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("imsi", imsi);
        intent.putExtra("imsi_type", simType);
        intent.putExtra("page_initial_title", customActivity.getString(R.string.h5_qr_traffic_scan_title));
        intent.putExtra("url", config.h5MobileData);
        customActivity.startActivity(intent);
        // Finishing after startActivity removes the current screen from the back stack, so leaving
        // the web page does not return to it.
        customActivity.finish();
    }
}
