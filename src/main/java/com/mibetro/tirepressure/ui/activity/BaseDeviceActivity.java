/*
 * Resolves which device a screen works on and loads it in onCreate. The device id comes from the
 * saved state if there is one, otherwise from the launching intent's "deviceId" extra. The record
 * is loaded from DatabaseService, and onCreate throws if none is found, so subclasses can rely on
 * a loaded device after super.onCreate returns. Each instance also registers a local broadcast
 * receiver, which lets any screen close all open device screens or all except MainActivity. Plugin
 * name and channel are looked up lazily through TirePressureUtils and cached in fields.
 * createIntent and onSaveInstanceState carry the id to the next screen and across recreation.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.ui.BaseActivity;

public class BaseDeviceActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";
    private static final String BROADCAST_BACKTO_MAIN = "com.mibetro.tirepressure.backto.main";
    private static final String BROADCAST_BACKTO_APP = "com.mibetro.tirepressure.backto.app";

    private LocalBroadcastManager broadcastManager;
    /**
     * The back-to-main action finishes every registered screen except MainActivity instances. The
     * back-to-app action finishes all of them, MainActivity included.
     */
    private BroadcastReceiver backToReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_BACKTO_MAIN.equals(intent.getAction())) {
                if (!(BaseDeviceActivity.this instanceof MainActivity)) {
                    finish();
                }
            } else if (BROADCAST_BACKTO_APP.equals(intent.getAction())) {
                finish();
            }
        }
    };

    private DatabaseService deviceManager;
    private DBDevice device;
    private String pluginName;
    private String deviceId;
    // 内部缓存，不需要每次都查询设备时特别注意场景
    private Long deviceChannel;

    /**
     * sendBroadcastSync runs every matching receiver before it returns, so this screen and every
     * other open device screen have been told to finish by then. sendBackToMain uses the
     * asynchronous send, so its receivers run later on the main thread.
     */
    public void sendBackToApp() {
        broadcastManager.sendBroadcastSync(new Intent(BROADCAST_BACKTO_APP));
    }

    public void sendBackToMain() {
        broadcastManager.sendBroadcast(new Intent(BROADCAST_BACKTO_MAIN));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_BACKTO_MAIN);
        intentFilter.addAction(BROADCAST_BACKTO_APP);
        broadcastManager.registerReceiver(backToReceiver, intentFilter);
        deviceManager = DatabaseService.getInstance(this);
        // Restored state wins over the intent, so a recreated screen keeps the id it stored in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            device = deviceManager.loadDevice(deviceId);
        }
        // A missing id and an id with no stored record both end here. The exception aborts
        // onCreate before any subclass code after super.onCreate runs.
        if (TextUtils.isEmpty(deviceId) || device == null) {
            AppLog.logDebug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the LocalBroadcastManager singleton
        // would keep a reference to the destroyed activity.
        broadcastManager.unregisterReceiver(backToReceiver);
    }

    public String getConnectKey() {
        return device.getConnectKey();
    }

    public DBDevice getDevice() {
        return device;
    }

    public Long getDeviceChannel() {
        // Only a non-null channel is cached. If the plugin or its device cannot be found, null is
        // returned and the lookup runs again on the next call.
        if (null == deviceChannel) {
            IPlatformPlugin plugin = TirePressureUtils.getPluginForDevice(this, deviceId);
            PlatformDevice device = plugin != null ? plugin.getDevice(deviceId) : null;
            if (null != device) {
                deviceChannel = plugin != null ? plugin.getDeviceChannel(device) : null;
            }
        }
        return deviceChannel;
    }

    /**
     * The target screen reads this extra in its own onCreate, so it must be a BaseDeviceActivity
     * subclass to resolve the same device.
     */
    public Intent createIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_DEVICE_ID, device.getDeviceId());
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public String getDeviceID() {
        return device.getDeviceId();
    }
    /**
     * Uses the nickname if one is set. Otherwise it joins the plugin's display name with four
     * characters of the id: the two at length-5 and length-4, then the last two. For id "AB:CD:EF"
     * that gives "CD" + "EF" = "CDEF". The id must be at least five characters long.
     */
    public String getDeviceName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String id = device.getDeviceId();
        String midrivepostfix = id.substring(id.length() - 5, id.length() - 3) + id.substring(id.length() - 2);
        return TirePressureUtils.getPluginName(this, getPluginName()) + "-" + midrivepostfix;
    }

    public String getPluginName() {
        // The cache test is an emptiness check, so a null result from a missing plugin is looked
        // up again on each call.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = TirePressureUtils.getPluginForDevice(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }
}
