/*
 * Hosts the plugin activation flow for one device, whose id comes from the launching intent or
 * from restored state. onCreate loads that device from the local database and throws if the id is
 * empty or unknown. It then shows the reset alert when the device already has sub-devices,
 * otherwise the guide. Child fragments read the device, the plugin name and title, and the
 * activation state through the getters. Success is reported to the opener as RESULT_OK.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppLog;

public class ActivePluginActivity extends BaseActivity {
    public static final String EXTRA_DEVICE_ID = "deviceId";
    private String deviceId;
    private String pluginName;
    private DeviceDbService deviceManager;
    private DBDevice device;
    private boolean activated = false;

    public DBDevice getDevice() {
        return device;
    }

    public String getPluginName() {
        // The lookup is cached only when it yields a non-empty name; a null result is looked up
        // again on the next call.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin iPlatformPlugin = DashCamUtils.getPluginByDeviceId(this, deviceId);
            pluginName = iPlatformPlugin != null ? iPlatformPlugin.getPlugin() : null;
        }
        return pluginName;
    }

    public String getPluginTitle() {
        return DashCamUtils.getPluginName(this, getPluginName());
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * The SIM plugin is bound and its SIM checked: the screen that opened this one learns it
     * through the result.
     */
    public void onActivateSuccess() {
        setResult(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dc_4g_active);

        deviceManager = DeviceDbService.getInstance(this);

        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            Intent intent = getIntent();
            deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
        }

        // The device is assigned inside the condition, so it is set whenever this check passes; an
        // exception here aborts creation of the screen.
        if (TextUtils.isEmpty(deviceId) || null == (device = deviceManager.loadDevice(deviceId))) {
            AppLog.logDebug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }

        // The device counts as activated when the database holds sub-devices for it.
        activated = deviceManager.hasSubDevices(deviceId);

        loadRootFragment(R.id.base_content, activated ? new CellularResetAlertFragment() : new CellularGuideFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping the id lets a recreated screen read it from the bundle instead of the intent.
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }
}
