/*
 * Holds the identity of the device a screen works on and gives subclasses lookups for that
 * device's stored record, channel, module, type and plugin name. The device id and plugin name
 * come from saved state if there is any, otherwise from the launch intent, and onSaveInstanceState
 * writes them back. createIntent passes both values on, so each screen started from here works on
 * the same device. A local broadcast receiver lives from onCreate to onDestroy and closes the
 * screen when one of two navigation actions arrives.
 */
package com.mibetro.electricscooter.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppLog;

public class BaseDeviceActivity extends BaseActivity {
    public final static String TAG = BaseDeviceActivity.class.getSimpleName();

    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_PLUGIN = "plugin";

    /**
     * deviceId and pluginName are the only state that survives recreation; every lookup below is
     * keyed by deviceId.
     */
    private String deviceId;
    private String pluginName;
    private DbService deviceManager;
    private DBDevice device;
    private LocalBroadcastManager broadcastManager;

    /**
     * Reads the device again from DbService on every call and stores it in the device field, so
     * the result reflects the database at the moment of the call.
     */
    public DBDevice getDevice() {
        device = deviceManager.getDevice(deviceId);
        return device;
    }

    /**
     * Queries DbManager on every call and returns null when no device is stored under deviceId;
     * getModule and getType follow the same pattern.
     */
    public Long getChannel() {
        DBDevice device = DbManager.getInstance(this).getDevice(deviceId);
        if (device != null) {
            return device.getChannel();
        }
        return null;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public Integer getModule() {
        DBDevice device = DbManager.getInstance(this).getDevice(deviceId);
        if (device != null) {
            return device.getModule();
        }
        return null;
    }

    public Integer getType() {
        DBDevice device = DbManager.getInstance(this).getDevice(deviceId);
        if (device != null) {
            return device.getType();
        }
        return null;
    }

    /**
     * Calls getPluginName rather than reading the field, so a name that was never resolved is
     * looked up before it is passed on.
     */
    public Intent createIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra(EXTRA_DEVICE_ID, getDeviceID());
        intent.putExtra(EXTRA_PLUGIN, getPluginName());
        return intent;
    }

    public String getPluginName() {
        // The lookup runs only while the name is empty. A null result stays null, so the lookup is
        // tried again on the next call.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin iPlatformPlugin = ScooterUtils.getPluginForDevice(this, deviceId);
            pluginName = iPlatformPlugin != null ? iPlatformPlugin.getPlugin() : null;
        }
        return pluginName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered through LocalBroadcastManager, so it only receives broadcasts sent inside
        // this process; onDestroy unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.electricsooter.backto.main");
        intentFilter.addAction("com.mibetro.electricsooter.backto.app");
        broadcastManager.registerReceiver(backReceiver, intentFilter);

        deviceManager = DbService.getInstance(this);

        // Saved state takes priority, so values written in onSaveInstanceState win over the intent
        // that first started the activity.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            pluginName = savedInstanceState.getString(EXTRA_PLUGIN);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            pluginName = getIntent().getStringExtra(EXTRA_PLUGIN);
        }
    }

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The main action closes every device screen except MainActivity, while the app action
            // closes all of them, MainActivity included.
            if ("com.mibetro.electricsooter.backto.main".equals(intent.getAction())) {
                if (!(BaseDeviceActivity.this instanceof MainActivity)) {
                    BaseDeviceActivity.this.finish();
                }
            } else if ("com.mibetro.electricsooter.backto.app".equals(intent.getAction())) {
                BaseDeviceActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(backReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, " onResume ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_PLUGIN, pluginName);
    }

}
