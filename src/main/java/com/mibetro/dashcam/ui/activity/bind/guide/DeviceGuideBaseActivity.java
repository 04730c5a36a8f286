/*
 * Base for the device-binding guide screens. It carries the chosen plugin, hisiMenu value, device
 * and device info from screen to screen as intent extras. It closes every open guide screen at
 * once through a local exit broadcast. While a screen is in the foreground it watches Wi-Fi state
 * changes and, 500 ms after the last one, checks that the phone is still on the device's network,
 * sending the user to the connection-error screen if not. Subclasses build the next screen's
 * intent with createIntent and end the flow with finishUserGuide, which saves the device, sends
 * the model-specific guide-complete command and opens the main screen.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.BackgroundChecker;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.request2.SendAction;
import com.mibetro.dashcam.request2.SetSystemTimeRequest;
import com.mibetro.dashcam.request.ConfirmRequest;
import com.mibetro.dashcam.request.SetFirstRunFlagRequest;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.ConectErrorActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceGuideBaseActivity extends BaseActivity {

    public static final String DEVICE_KEY = "device";
    public static final String DEVICE_INFO_KEY = "deviceinfo";
    private static final String TAG = DeviceGuideBaseActivity.class.getSimpleName();
    public static final String PLUGIN_KEY = "plugin";
    public static final String HISI_MENU_KEY = "hisiMenu";
    /**
     * Restored in onCreate from the saved state or the launching intent. device and deviceInfo
     * travel as fastjson strings, and deviceInfo is read only when a device string is present.
     */
    private DBDevice device;
    private DBDeviceInfo deviceInfo;
    private String plugin;
    public String hisiMenu;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Every guide screen registers this in onCreate, so one exit broadcast finishes all of them,
     * including the screen that sent it.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Debounces Wi-Fi broadcasts: each one cancels the pending check and reschedules it, so a
     * burst of state changes leads to a single check 500 ms after the last one.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            handler.removeCallbacks(checkConnectRunnable);
            handler.postDelayed(checkConnectRunnable, 500L);
        }
    };

    // Leaves the guide when the phone is no longer connected to the device's Wi-Fi
    private Runnable checkConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // With no device yet there is nothing to compare the current network against, so the
            // check does nothing.
            if (device != null) {
                String connectId;
                // BLE-capable models are matched by their Wi-Fi MAC and others by device ID; the
                // chosen value is compared with the BSSID of the current connection.
                if (DashCamManager.getInstance(DeviceGuideBaseActivity.this).getDashCamByPlugin(getPlugin()).supportBLE()) {
                    connectId = device.getWifiMac();
                } else {
                    connectId = device.getDeviceId();
                }
                if (!NetworkUtils.isConnectedToBssid(DeviceGuideBaseActivity.this, connectId)) {
                    // For BLE models the stored connectKey is cleared before the error screen is
                    // opened.
                    if (DashCamManager.getInstance(DeviceGuideBaseActivity.this).getDashCamByPlugin(getPlugin()).supportBLE()) {
                        MainActivity.connectKey = null;
                    }
                    Intent intent = new Intent(DeviceGuideBaseActivity.this, ConectErrorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("device", JSON.toJSONString(device));
                    // The error screen gets the plugin, the ID it must reconnect to, the device
                    // ID, and the device as JSON inside a bundle.
                    WifiConnectParam wifiConnectParam = new WifiConnectParam(1, connectId, device.getDeviceId(), bundle);
                    intent.putExtra(PLUGIN_KEY, getPlugin());
                    intent.putExtra("wifi_connect_param", wifiConnectParam);
                    startActivity(intent);
                    // Passing false closes the guide screens without unbinding the process
                    // network.
                    exitGuide(false);
                }
            }
        }
    };

    /**
     * When has is true, background checking stops, the process is unbound from the device network
     * and the current Wi-Fi is rechecked before the guide closes. With false only the exit
     * broadcast is sent. Either way every registered guide screen finishes.
     */
    public void exitGuide(boolean has) {
        if (has) {
            BackgroundChecker.getInstance(this).unregisterListener();
            NetworkUtils.unbindProcessNetwork(this);
            DashCamUtils.checkCurrentWifi(getApplicationContext());
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.exit.guide"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes priority over the intent, so values changed through setDevice,
        // setDeviceInfo or setHisiMenu survive recreation of the screen.
        if (savedInstanceState != null) {
            plugin = savedInstanceState.getString(PLUGIN_KEY);
            hisiMenu = savedInstanceState.getString(HISI_MENU_KEY);
            String deviceString=savedInstanceState.getString(DEVICE_KEY);
            if(!TextUtils.isEmpty(deviceString)){
                device = JSON.parseObject(savedInstanceState.getString(DEVICE_KEY), DBDevice.class);
                deviceInfo = JSON.parseObject(savedInstanceState.getString(DEVICE_INFO_KEY), DBDeviceInfo.class);
            }
        } else {
            plugin = getIntent().getStringExtra(PLUGIN_KEY);
            hisiMenu = getIntent().getStringExtra(HISI_MENU_KEY);
            String deviceString=getIntent().getStringExtra(DEVICE_KEY);
            if(!TextUtils.isEmpty(deviceString)){
                device = JSON.parseObject(getIntent().getStringExtra(DEVICE_KEY), DBDevice.class);
                deviceInfo = JSON.parseObject(getIntent().getStringExtra(DEVICE_INFO_KEY), DBDeviceInfo.class);
            }
        }
        // Registered here and removed in onDestroy, so the screen keeps listening for the exit
        // broadcast while it is paused or stopped.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.midr.cardvr.exit.guide");
        localBroadcastManager.registerReceiver(exitReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending check is cancelled first so it cannot fire while the screen is in the
        // background.
        handler.removeCallbacks(checkConnectRunnable);
        // Unregistering a receiver that is not registered throws, so that failure is ignored here.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Wi-Fi receiver is active only between onResume and onPause, matching its removal in
        // onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PLUGIN_KEY, plugin);
        outState.putString(HISI_MENU_KEY, hisiMenu);
        // Device info is saved only alongside a device, matching how onCreate restores it.
        if (device != null) {
            outState.putString(DEVICE_KEY, JSON.toJSONString(device));
            outState.putString(DEVICE_INFO_KEY, JSON.toJSONString(deviceInfo));
        }
    }

    public String getPlugin() {
        return plugin;
    }

    public void setDevice(DBDevice dbDevice) {
        device = dbDevice;
    }

    /**
     * The next screen reads these extras in its own onCreate, so every step of the guide sees the
     * same plugin, device and info. A null device or info is left out rather than written.
     */
    public Intent createIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(PLUGIN_KEY, plugin);
        intent.putExtra(HISI_MENU_KEY, hisiMenu);
        if (device != null) {
            intent.putExtra(DEVICE_KEY, JSON.toJSONString(device));
        }
        if (deviceInfo != null) {
            intent.putExtra(DEVICE_INFO_KEY, JSON.toJSONString(deviceInfo));
        }
        return intent;
    }

    public void setDeviceInfo(DBDeviceInfo info) {
        deviceInfo = info;
    }

    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DBDevice getDevice() {
        return device;
    }

    public void setHisiMenu(String menu) {
        hisiMenu = menu;
    }

    /**
     * Requires a device to be set: it is saved unconditionally, and its ID is used when the guide
     * completes. The progress indicator stays up until responseListener runs, which hides it on
     * both the response and the error path.
     */
    public void finishUserGuide(DeviceDbService mDeviceService, boolean sleepmode) {
        showCircleProgress();
        mDeviceService.saveDevice(getDevice());
        if (getDeviceInfo() != null) {
            mDeviceService.saveDeviceInfo(getDeviceInfo());
        }
        DashCamUtils.postAutoRefresh(this);


        // Shared by every command path below. A true response completes the guide. For the three
        // Hisi plugins, a false response or an error shows a message and leaves the user on this
        // screen; other plugins complete the guide anyway.
        final ResponseListener<Boolean> responseListener = new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                if (response) {
                    AppLog.logDebug(TAG, "completeUserGuide success");
                    completeGuide();
                } else {
                    AppLog.logDebug(TAG, "completeUserGuide error");
                    if ("MAIHisiDashCam2".equals(getPlugin()) || "Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
                        showSnack(getString(R.string.dc_net_error));
                    } else {
                        completeGuide();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                AppLog.logDebug(TAG, "completeUserGuide error:" + message);
                if ("MAIHisiDashCam2".equals(getPlugin()) || "Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
                    showSnack(message);
                } else {
                    completeGuide();
                }
            }
        };

        // Tier 2 models end the guide by setting a switch to "FALSE"; other models use
        // SendAction (the v2 guide-complete command).
        if (DashCamUtils.getModelTier(getPlugin()) == 2) {
            // With sleepmode on, a confirm request goes first, and the first-run flag is sent
            // whether that request succeeds or fails.
            if (sleepmode) {
                new ConfirmRequest(
                        DeviceGuideBaseActivity.this,
                        new ResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                new SetFirstRunFlagRequest(getApplicationContext(), responseListener).sendRequest("FALSE");
                            }

                            @Override
                            public void onError(int code, String message) {
                                new SetFirstRunFlagRequest(getApplicationContext(), responseListener).sendRequest("FALSE");
                            }
                        }
                ).sendConfirm();
            } else {
                new SetFirstRunFlagRequest(getApplicationContext(), responseListener).sendRequest("FALSE");
            }
        } else {
            if ("MAIHisiDashCam2".equals(getPlugin()) || "Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
                if (sleepmode) {
                    // For these plugins in sleepmode, the phone's local time is sent first as a
                    // 14-digit yyyyMMddHHmmss string. The guide-complete command follows whatever
                    // the result.
                    new SetSystemTimeRequest(DeviceGuideBaseActivity.this,
                            new ResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean response) {
                                    new SendAction(getApplicationContext(), responseListener).fetch();
                                }

                                @Override
                                public void onError(int code, String message) {
                                    new SendAction(getApplicationContext(), responseListener).fetch();
                                }
                            }).send(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                } else {
                    new SendAction(getApplicationContext(), responseListener).fetch();
                }
            } else {
                new SendAction(getApplicationContext(), responseListener).fetch();
            }
        }

    }

    /**
     * Opens the main screen for the saved device with the guide flag set, then closes every guide
     * screen without unbinding the network.
     */
    private void completeGuide() {
        DashCamUtils.startMainWithGuide(this, getDevice().getDeviceId(), true);
        exitGuide(false);
    }

    /**
     * Only the plugins named here get fixed sizes converted from dp to pixels and truncated to
     * int. For any other plugin the view keeps its layout params unchanged.
     */
    public void setGuideViewLayout(RelativeLayout.LayoutParams layoutParams, View targetView) {
        if ("MAIHisiDashCam2".equals(getPlugin())) {
            layoutParams.width = (int) DensityUtils.dpToPx(getResources(), 300.0F);
            layoutParams.height = (int) DensityUtils.dpToPx(getResources(), 180.0F);
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 30.0F);
            targetView.setLayoutParams(layoutParams);
        } else if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin())) {
            layoutParams.width = (int) DensityUtils.dpToPx(getResources(), 201.0F);
            layoutParams.height = (int) DensityUtils.dpToPx(getResources(), 128.0F);
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40.0F);
            targetView.setLayoutParams(layoutParams);
        }
    }
}
