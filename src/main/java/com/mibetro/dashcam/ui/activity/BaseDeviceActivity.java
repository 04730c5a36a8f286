/*
 * Serves as the base for screens tied to one dash-cam device. onCreate resolves the device id from
 * the saved bundle or the intent, loads the device record and throws if it is missing, then picks
 * the DashCam by type and module. A local receiver closes screens when a back-to-main or
 * back-to-app broadcast arrives, so a stack of device screens can unwind together. Every subclass
 * except WifiConnectActivity watches Wi-Fi: on resume it checks the link to the device's BSSID and
 * either opens the connect screen or registers a Wi-Fi state receiver. Each Wi-Fi broadcast
 * schedules a delayed WifiCheckTask, and onPause cancels the task and unregisters the receiver.
 */
package com.mibetro.dashcam.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.download.BackgroundChecker;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.EdogStatusPoller;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BaseDeviceActivity extends BaseActivity {


    public static final String DEVICE_ID_EXTRA = "deviceId";

    /**
     * Saved under DEVICE_ID_EXTRA so a recreated screen reloads the same device.
     */
    public String deviceId;
    private DBDevice device;

    private String platformName;

    private DeviceDbService deviceManager;

    /**
     * True once the connect screen has been opened for the current loss of connection; it keeps
     * the disabled task from opening that screen again on later broadcasts.
     */
    private boolean wifiConnectShown;

    private DashCam dashCam;

    /**
     * The first onResume checks the connection at once; later resumes go through the delayed
     * WifiCheckTask.
     */
    private boolean firstResume = true;

    private LocalBroadcastManager broadcastManager;

    /**
     * Back-to-main finishes every device screen except MainActivity and WifiConnectActivity;
     * back-to-app finishes all of them.
     */
    private BroadcastReceiver backToMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.backto.main".equals(intent.getAction())) {
                if (!((Activity) BaseDeviceActivity.this instanceof MainActivity)
                        && !((Activity) BaseDeviceActivity.this instanceof WifiConnectActivity)) {
                    finish();
                }
            } else if ("com.midr.cardvr.backto.app".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * When tryStopPolling returns false, the network unbind and Wi-Fi check are posted 300 ms
     * later instead of running now. sendBroadcastSync delivers to registered receivers before
     * returning, so every device screen has finished by the time this method ends.
     */
    public void backToApp() {
        BackgroundChecker.getInstance(this).unregisterListener();
        if (EdogStatusPoller.getInstance(this).tryStopPolling()) {
            NetworkUtils.unbindProcessNetwork(this);
            DashCamUtils.checkCurrentWifi(getApplicationContext());
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.unbindProcessNetwork(BaseDeviceActivity.this);
                    DashCamUtils.checkCurrentWifi(getApplicationContext());
                }
            }, 300);
        }
        broadcastManager.sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
    }

    /**
     * Sends the same close-all broadcast as backToApp but leaves the process network binding and
     * Wi-Fi state alone.
     */
    public void exitToApp() {
        BackgroundChecker.getInstance(this).unregisterListener();
        broadcastManager.sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
    }

    /**
     * WifiConnectActivity is finished directly because the back-to-main receiver skips it.
     */
    public void backToMain() {
        if (this instanceof WifiConnectActivity) {
            finish();
        }
        broadcastManager.sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getDeviceID() {
        return device.getDeviceId();
    }

    public DashCam getDashCam() {
        return dashCam;
    }

    /**
     * Dash cams with BLE support are identified by their Wi-Fi MAC, others by device id; this
     * value is used as the BSSID in every connection check here.
     */
    public String getConnectId() {
        if (DashCamManager.getInstance(this).getDashCamByPlugin(getPlatformName()).supportBLE()) {
            return device.getWifiMac();
        }
        return device.getDeviceId();
    }

    /**
     * Unlike getDevice, this reloads the record on each call and returns null if the record is
     * gone; getModule and getType do the same.
     */
    public Long getChannel() {
        DBDevice device = DeviceDbService.getInstance(this).loadDevice(deviceId);
        return device != null ? device.getChannel() : null;
    }

    public Integer getModule() {
        DBDevice device = DeviceDbService.getInstance(this).loadDevice(deviceId);
        return device != null ? device.getModule() : null;
    }

    public String getDeviceInfo() {
        return DashCamUtils.getDeviceDisplayName(device);
    }

    public String getSsid2() {
        return device.getSsid();
    }

    public Integer getType() {
        DBDevice device = DeviceDbService.getInstance(this).loadDevice(deviceId);
        return device != null ? device.getType() : null;
    }

    /**
     * Cached lazily; while the plugin lookup yields null the cache stays empty and the lookup is
     * retried on the next call.
     */
    public String getPlatformName() {
        if (TextUtils.isEmpty(platformName)) {
            IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(this, deviceId);
            platformName = plugin != null ? plugin.getPlugin() : null;
        }
        return platformName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so a screen responds to back broadcasts
        // for its whole lifetime, even while paused.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter backAction = new IntentFilter();
        backAction.addAction("com.midr.cardvr.backto.main");
        backAction.addAction("com.midr.cardvr.backto.app");
        broadcastManager.registerReceiver(backToMainReceiver, backAction);

        deviceManager = DeviceDbService.getInstance(this);
        if (null != savedInstanceState) {
            deviceId = savedInstanceState.getString(DEVICE_ID_EXTRA);
        } else {
            deviceId = getIntent().getStringExtra(DEVICE_ID_EXTRA);
        }
        // The assignment inside the condition loads the device only when the id is non-empty;
        // either failure aborts creation with an IllegalArgumentException.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.loadDevice(deviceId)) == null) {
            AppLog.logDebug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }

        dashCam = DashCamManager.getInstance(this).findDashCamByType(device.getType(), device.getModule());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Wi-Fi receiver is registered only while connected, and unregistering a receiver that
        // is not registered throws, hence the ignored exception here and in onPause.
        if (!((BaseDeviceActivity) this instanceof WifiConnectActivity)) {
            try {
                unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
            }
        }
        broadcastManager.unregisterReceiver(backToMainReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WifiConnectActivity takes no part in the Wi-Fi monitoring at all.
        if (!(this instanceof WifiConnectActivity)) {
            // A pending Wi-Fi check is dropped here; the next resume schedules a new one.
            handler.removeCallbacks(wifiCheckTask);
            try {
                unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
            }
        }
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The task is disabled here because the receiver is already registered, so the check
            // should only report a lost link. Removing and reposting gives a 500 ms debounce, and
            // a burst of broadcasts ends in one check 500 ms after the last.
            wifiCheckTask.setEnabled(false);
            handler.removeCallbacks(wifiCheckTask);
            handler.postDelayed(wifiCheckTask, 500);
        }
    };

    private WifiCheckTask wifiCheckTask = new WifiCheckTask();

    /**
     * Checks whether the device Wi-Fi is still connected. When enabled it also
     * re-registers the Wi-Fi state receiver; otherwise it only opens the
     * connect screen once after the connection was lost.
     */
    public class WifiCheckTask implements Runnable {

        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            // The enabled path repeats the first-resume check and re-registers the receiver that
            // onPause removed.
            if (enabled) {
                if (!NetworkUtils.isConnectedToBssid(BaseDeviceActivity.this, getConnectId())) {
                    WifiConnectActivity.start(BaseDeviceActivity.this, 0,
                            getConnectId(), getDeviceID(), null);
                    wifiConnectShown = true;
                } else {
                    IntentFilter wifiFilter = new IntentFilter();
                    wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    registerReceiver(wifiStateReceiver, wifiFilter);

                    wifiConnectShown = false;
                }
            } else {
                // The disabled path opens the connect screen only on the first loss it sees;
                // wifiConnectShown is reset only by the enabled path once the link is back.
                if (!NetworkUtils.isConnectedToBssid(BaseDeviceActivity.this, getConnectId())) {
                    if (!wifiConnectShown) {
                        WifiConnectActivity.startForDevice(BaseDeviceActivity.this, getDeviceID());
                    }
                    wifiConnectShown = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(this instanceof WifiConnectActivity)) {
            // For example, a screen opened while off the device's network goes straight to
            // WifiConnectActivity, and wifiConnectShown becomes true.
            if (firstResume) {
                if (!NetworkUtils.isConnectedToBssid(BaseDeviceActivity.this, getConnectId())) {
                    WifiConnectActivity.start(BaseDeviceActivity.this, 0,
                            getConnectId(), getDeviceID(), null);
                    wifiConnectShown = true;
                } else {
                    IntentFilter wifiFilter = new IntentFilter();
                    wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    registerReceiver(wifiStateReceiver, wifiFilter);

                    wifiConnectShown = false;
                }
            } else {
                // Later resumes defer the same check by 300 ms through the enabled task.
                wifiCheckTask.setEnabled(true);
                handler.removeCallbacks(wifiCheckTask);
                handler.postDelayed(wifiCheckTask, 300);
            }
        }
        // Cleared after every resume, including WifiConnectActivity's own.
        firstResume = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DEVICE_ID_EXTRA, deviceId);
    }

    /**
     * Carries the device id so the target screen's onCreate can load the same device.
     */
    public Intent newIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra(DEVICE_ID_EXTRA, getDeviceID());
        return intent;
    }
}
