/*
 * Hosts the sub-device screens for one stored dashcam. onCreate resolves the device id, loads its
 * record from DeviceDbService and its platform plugin, then shows ConnectedSubDevicesFragment as
 * the root; child fragments read device data through the getters.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.DashcamDeviceHelper;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppLog;

public class ConnectedDevicesActivity  extends BaseActivity {
    private static final String EXTRA_DEVICE_ID = "deviceId";

    public DashcamDeviceHelper dashcamHelper;
    private DeviceDbService deviceManager;
    private String deviceId, plugin;
    private DBDevice device;
    private String pluginName;

    private IPlatformPlugin platformPlugin;

    public DBDevice getDevice() {
        return device;
    }

    public String getDeviceIdentifier() {
        // BLE-capable dashcams are identified by their Wi-Fi MAC and others by device id; device
        // is always loaded once onCreate has returned.
        if (DashCamManager.getInstance(this).getDashCamByPlugin(getPlugin()).supportBLE()) {
            return device.getWifiMac();
        } else {
            return device.getDeviceId();
        }
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getSsid() {
        return device.getSsid();
    }

    public String getPlugin() {
        // Cached after the first lookup; a null or empty result is looked up again on the next
        // call.
        if (TextUtils.isEmpty(plugin)) {
            plugin = platformPlugin != null ? platformPlugin.getPlugin() : null;
        }
        return plugin;
    }

    public String getPluginName() {
        if (TextUtils.isEmpty(pluginName)) {
            pluginName = platformPlugin != null ? platformPlugin.getPluginName() : null;
        }
        return pluginName;
    }

    /**
     * When sign is true, FLAG_ACTIVITY_NEW_TASK is set, which a caller starting from a
     * non-activity context needs.
     */
    public static Intent newIntent(Context context, String deviceId, Boolean sign) {
        Intent intent = new Intent(context, ConnectedDevicesActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        if (sign) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_connected_devices);
        deviceManager = DeviceDbService.getInstance(this);
        // The saved id takes precedence over the intent, so a recreated activity reloads the same
        // device.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }

        // An empty id, or one with no stored record, throws, so every getter can rely on device
        // being loaded.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.loadDevice(deviceId)) == null) {
            AppLog.logDebug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        platformPlugin = DashCamUtils.getPluginByDeviceId(this, deviceId);


        ConnectedSubDevicesFragment fragment = findFragment(ConnectedSubDevicesFragment.class);
        // After recreation the fragment manager restores the root fragment itself, so a new one is
        // added only when none is found.
        if (fragment == null) {
            fragment = ConnectedSubDevicesFragment.newInstance();
            loadRootFragment(R.id.container, fragment);
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back first in onCreate when the activity is recreated.
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }
}
