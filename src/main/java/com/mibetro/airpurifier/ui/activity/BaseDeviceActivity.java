/*
 * Base for screens tied to one stored device. onCreate reads the device id from the saved state or
 * from the launch intent, loads the DBDevice through DatabaseService and throws if none is found,
 * so subclasses can rely on getDevice and its getters once super.onCreate returns. The plugin name
 * and the device channel are looked up lazily through AirPurifierUtils and cached in fields. Each
 * instance registers a local receiver for two back actions, so backToApp or backToMain can close
 * the open device screens together; the receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.mibetro.airpurifier.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.ui.BaseActivity;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.util.AppLog;

/**
 * activity基类
 */
public class BaseDeviceActivity extends BaseActivity {

    /**
     * Intent extra and saved-state key that holds the device id; createIntent and
     * onSaveInstanceState both write it, so the next screen or a recreated one finds the same
     * device.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    private DBDevice device;
    private String deviceId;
    private String pluginName;
    private DatabaseService deviceManager;

    private LocalBroadcastManager localBroadcastManager;

    private Long deviceChannel;

    /**
     * Delivered synchronously, so every registered device screen, this one included, has called
     * finish before this method returns.
     */
    public void backToApp() {
        localBroadcastManager.sendBroadcastSync(new Intent("com.mibetro.airpurifier.backto.app"));
    }

    /**
     * Delivered asynchronously; each receiver finishes its activity unless that activity is a
     * MainActivity, which stays on top.
     */
    public void backToMain() {
        localBroadcastManager.sendBroadcast(new Intent("com.mibetro.airpurifier.backto.main"));
    }

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.airpurifier.backto.main".equals(intent.getAction())) {
                Activity activity = BaseDeviceActivity.this;
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            } else if ("com.mibetro.airpurifier.backto.app".equals(intent.getAction())) {
                BaseDeviceActivity.this.finish();
            }
        }
    };

    public String getConnectKey() {
        return device.getConnectKey();
    }

    public DBDevice getDevice() {
        return device;
    }

    /**
     * Cached once found; while the plugin or its PlatformDevice is missing, the method returns
     * null and tries the lookup again on the next call.
     */
    public Long getDeviceChannel() {
        if (deviceChannel == null) {
            IPlatformPlugin plugin =  AirPurifierUtils.getPluginForDevice(this, deviceId);
            PlatformDevice device = plugin != null ? plugin.getDevice(deviceId) : null;
            if (device != null) {
                deviceChannel = plugin != null ? plugin.getDeviceChannel(device) : null;
            }
        }
        return deviceChannel;
    }

    public Intent createIntent(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(EXTRA_DEVICE_ID, device.getDeviceId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.airpurifier.backto.main");
        filter.addAction("com.mibetro.airpurifier.backto.app");
        localBroadcastManager.registerReceiver(backReceiver, filter);
        deviceManager = DatabaseService.getInstance(this);

        // A recreated activity prefers the id kept by onSaveInstanceState over the intent that
        // first started it.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            device = deviceManager.loadDevice(deviceId);
        }

        // Also reached when the id is null or empty, because no load is attempted then.
        if (device == null) {
            AppLog.logDebug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
    }

    public String getDeviceID() {
        return device.getDeviceId();
    }

    public String getDeviceName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        } else {
            // Without a nickname, the name is the plugin display name plus four id characters. For
            // an id ending in "FGH12", the characters at length-5 and length-4 ("FG") and the last
            // two ("12") give "-FG12"; the character at length-3 is skipped.
            String deviceId = device.getDeviceId();
            String id = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return AirPurifierUtils.getPluginName(this, getPluginName()) + "-" + id ;
        }
    }

    public String getPluginName() {
        // The lookup runs again on each call while the name is empty; a null plugin leaves it
        // null.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(backReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }
}
