/*
 * Abstract base for the alarm notifications, implementing NotifyMsgHandler. It stores the device
 * id, plugin, video id, trigger type and the owning NotifyMsg. Subclasses choose title, body and
 * action from these fields. Their click handlers call the package-private request helpers, which
 * build an Intent with extras from the same fields and start the target activity. The setters must
 * run before getDeviceName or any helper, since those read deviceId and plugin.
 */
package com.mibetro.electricscooter.model.alarmmsg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.config.ElectricScooterConfigModel;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmDetailMapActivity;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmListActivity;
import com.mibetro.electricscooter.ui.activity.DeviceBatteryHealthActivity;
import com.mibetro.electricscooter.ui.activity.VehicleSecuritySettingActivity;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;

public abstract class NotifyAlarmMsgBody implements NotifyMsgHandler {
    /**
     * These are the trigger type codes. Subclasses test triggerType against them with ==, so a new
     * code needs its own branch in every subclass that switches on type.
     */
    public static final int EVENT_CAR_MOVE = 100;
    public static final int EVENT_BATTERY_OFF = 700;
    public static final int EVENT_BATTERY_LOW = 800;
    public static final int EVENT_BATTERY_DEFENCE = 901;
    public static final int EVENT_BATTERY_ERROR = 900;
    public static final int EVENT_MACHINE_ERROR = 1000;
    public static final int EVENT_HANDLE_ERROR = 1100;
    public static final int EVENT_CONTROLBATTERY_LOW20 = 1200;
    public static final int EVENT_CONTROLBATTERY_LOW5 = 1201;
    public static final int EVENT_OUT_OF_NETWORK = 1300;
    public static final int EVENT_BATTERY_AGED = 1400;
    public static final int EVENT_GPS_DEVIATION = 1500;
    public static final int EVENT_BLE_KEY_DISCONNECT = 1601;
    public static final int EVENT_DEVICE_STOPD_TIMEOUT = 1602;
    public static final int EVENT_VEDIO_UPLOADED = 9900;
    public static final int EVENT_VEDIO_UPLOADED_PASSIVE = 9901;
    public static final int EVENT_VEDIO_UPLOADED_NEW = 9902;

    private String deviceId;
    private String plugin;
    private String vedioId;
    /**
     * The default 0 matches no EVENT code, so an unset trigger type gives empty text in the
     * subclasses that switch on type.
     */
    private Integer triggerType = 0;
    private NotifyMsg notifyMsg;

    public String getDeviceId() {
        return deviceId;
    }

    // Falls back to the plugin name plus the last four characters of the device id
    String getDeviceName(Context context) {
        // The device is looked up in the local database by id. Its nickname is used only when the
        // record exists and the nickname is non-empty.
        DBDevice device = DbManager.getInstance(context).getDevice(deviceId);
        if (device != null && !TextUtils.isEmpty(device.getDeviceNickName()))
            return device.getDeviceNickName();
        // This requires a non-null deviceId of at least four characters for the substring. For
        // example, id "12345678" gives the plugin name from ScooterUtils followed by "-5678".
        return ScooterUtils.getPluginName(context, getPlugin()) + "-" + deviceId.substring(deviceId.length() - 4);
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

    /**
     * This screen reads the keys "device_id", "device_plugin" and "device_alarm_id", unlike the
     * "deviceId" and "plugin" keys the other helpers use; the receiving activity must use the same
     * names.
     */
    void requestDeviceAlarmDetail(CustomActivity customActivity) {
        Intent intent = new Intent(customActivity, DeviceAlarmDetailMapActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_plugin", getPlugin());
        intent.putExtra("device_alarm_id", vedioId);
        customActivity.startActivity(intent);
    }

    /**
     * The alarm list gets the device id and plugin under the "deviceId" and "plugin" keys.
     */
    void requestDeviceAlarmList(CustomActivity customActivity) {
        Intent intent = new Intent(customActivity, DeviceAlarmListActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("plugin", getPlugin());
        customActivity.startActivity(intent);
    }

    void requestDeviceHealth(CustomActivity customActivity) {
        Intent intent = new Intent(customActivity, DeviceBatteryHealthActivity.class);
        intent.putExtra("plugin", getPlugin());
        intent.putExtra("deviceId", deviceId);
        customActivity.startActivity(intent);
    }

    void requestDeviceRepair(CustomActivity customActivity) {
        // The repair URL is read from the global config model at click time, not stored on the
        // message.
        ElectricScooterConfigModel config = ElectricScooter.getElectricScooterConfigModel();
        Intent intent = new Intent(customActivity, WebViewActivity.class);
        intent.putExtra("url", config.h5Repair);
        // Only the URL and deviceId are passed; the plugin is not sent to the web view.
        intent.putExtra("deviceId", deviceId);
        customActivity.startActivity(intent);
    }

    /**
     * This sends the same two extras under the same keys as requestDeviceHealth.
     */
    void requestDeviceSecurity(CustomActivity customActivity) {
        Intent intent = new Intent(customActivity, VehicleSecuritySettingActivity.class);
        intent.putExtra("plugin", getPlugin());
        intent.putExtra("deviceId", deviceId);
        customActivity.startActivity(intent);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
     * The NotifyMsg is only stored for getNotifyMsg; no other member of this class reads it.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
        this.notifyMsg = notifyMsg;
    }
}
