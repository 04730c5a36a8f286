/*
 * Watches Wi-Fi and connectivity broadcasts while the owning activity is resumed. Once the phone
 * is no longer connected to the dash cam's BSSID, it opens WifiConnectActivity with the device and
 * sub-device IDs and closes the tire pressure screens. The target BSSID is chosen in onCreate by
 * BLE support, using the same rule as TirePressureMainActivity. The receiver is registered in
 * onResume and unregistered in onPause. reconnectStarted is reset on each resume, so at most one
 * relaunch happens per resumed period.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.NetworkUtils;

public class WifiChangePresenter implements DefaultLifecycleObserver {

    private final BaseActivity activity;
    /**
     * The BSSID the phone must stay connected to.
     */
    private String targetMac;
    private IntentFilter intentFilter;
    private final String deviceId;
    /**
     * Several of the three actions can arrive for one network change. This flag lets only the
     * first disconnection start a reconnect.
     */
    private boolean reconnectStarted;

    public WifiChangePresenter(BaseActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Built here because onResume registers with it. The lifecycle order guarantees onCreate
        // runs first.
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The device must be in the database, or the type lookup below throws.
        DBDevice device = DeviceDbService.getInstance(activity).loadDevice(deviceId);
        if (DashCamManager.getInstance(activity)
                .findDashCamByType(device.getType(), device.getModule()).supportBLE()) {
            targetMac = device.getWifiMac();
        } else {
            targetMac = device.getDeviceId();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Paired with the registration in onResume. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        reconnectStarted = false;
        activity.registerReceiver(wifiReceiver, intentFilter);
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three broadcast actions triggers the same BSSID check.
            if (!reconnectStarted && !NetworkUtils.isConnectedToBssid(activity, targetMac)) {
                reconnectStarted = true;
                String subDeviceId = null;
                // Only the two tire pressure activities supply a sub-device ID. Any other owner
                // passes null.
                if (activity instanceof TirePressureMainActivity) {
                    subDeviceId = ((TirePressureMainActivity)activity).subDeviceId;
                } else if (activity instanceof TirePressureSettingActivity) {
                    subDeviceId = ((TirePressureSettingActivity)activity).subDeviceId;
                }
                NetworkUtils.unbindProcessNetwork(activity);
                Bundle bundle = new Bundle();
                bundle.putString(TirePressureMainActivity.DEVICE_ID_EXTRA, deviceId);
                bundle.putString(TirePressureMainActivity.SUB_DEVICE_ID_EXTRA, subDeviceId);
                // The bundle uses TirePressureMainActivity's extra keys, so that screen can be
                // reopened with the same device and sub-device.
                WifiConnectActivity.startWithoutBle(activity, 2, targetMac, deviceId, bundle);
                // Both tire pressure screens are closed, so they are not left behind without a
                // connection.
                BaseProjectActivity.finishActivities(activity, true,
                        TirePressureMainActivity.class.getName(),
                        TirePressureSettingActivity.class.getName());
            }
        }
    };
}
