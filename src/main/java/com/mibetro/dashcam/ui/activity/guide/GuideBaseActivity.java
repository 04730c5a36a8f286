/*
 * Base of every guide screen: it carries the plugin name, device and device info between screens
 * and closes the whole guide on demand. On creation these come from the saved state after
 * recreation, or from the launching intent otherwise, and the device values travel as fastjson
 * strings. createIntent and onSaveInstanceState write them back the same way. Each instance
 * registers a local receiver for the exit action, so exitGuide's broadcast finishes every guide
 * screen still alive. Back handling branches on which subclass is running.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceManager;
import com.mibetro.dashcam.utils.DeviceUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.utils.CookieUtils;
import com.mibetro.midrive.base.utils.Logger;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;

import java.util.regex.Pattern;

public class GuideBaseActivity extends BaseActivity {

    public static final String PLUGIN_KEY = "plugin";
    public static final String DEVICE_KEY = "device";
    public static final String DEVICE_INFO_KEY = "deviceinfo";
    /**
     * Static, so a value set by one screen is seen by every guide screen for the life of the
     * process; it starts at 0.
     */
    public static Long apkBranchId = 0L;
    private String pluginName;
    private DBDevice device;
    private DBDeviceInfo deviceInfo;
    private LocalBroadcastManager broadcastManager;

    /**
     * Finishes this screen when the exit-guide action arrives; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device info is parsed only when a device string is present, so the two are restored
        // together or not at all.
        if (savedInstanceState != null) {
            pluginName = savedInstanceState.getString(PLUGIN_KEY);
            if (!TextUtils.isEmpty(savedInstanceState.getString(DEVICE_KEY))) {
                device = JSON.parseObject(savedInstanceState.getString(DEVICE_KEY), DBDevice.class);
                deviceInfo = JSON.parseObject(savedInstanceState.getString(DEVICE_INFO_KEY), DBDeviceInfo.class);
            }
        } else {
            pluginName = getIntent().getStringExtra(PLUGIN_KEY);
            if (!TextUtils.isEmpty(getIntent().getStringExtra(DEVICE_KEY))) {
                device = JSON.parseObject(getIntent().getStringExtra(DEVICE_KEY), DBDevice.class);
                deviceInfo = JSON.parseObject(getIntent().getStringExtra(DEVICE_INFO_KEY), DBDeviceInfo.class);
            }
        }

        // Every guide screen must be started with a non-empty plugin extra, as createIntent
        // supplies. Otherwise creation throws IllegalArgumentException before the receiver is
        // registered.
        if (TextUtils.isEmpty(pluginName)) {
            Logger.error(pluginName + " is not an available plugin!");
            throw new IllegalArgumentException(pluginName + " is not an available device!");
        }
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.midr.cardvr.exit.guide");
        broadcastManager.registerReceiver(exitReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PLUGIN_KEY, pluginName);
        if (device != null) {
            outState.putString(DEVICE_KEY, JSON.toJSONString(device));
            outState.putString(DEVICE_INFO_KEY, JSON.toJSONString(deviceInfo));
        }
    }

    @Override
    public void onBackPressed() {
        // Steps one and two use normal back, and the connect-error screen exits the guide with a
        // disconnect. A bind screen that is authorising or connecting asks first, and the
        // authorising message wins when both hold; otherwise it exits at once. Any other screen
        // uses normal back.
        if (this instanceof StepOneActivity || this instanceof StepTwoActivity) {
            super.onBackPressed();
        } else if (this instanceof ConectErrorActivity) {
            exitGuide(true);
        } else if (this instanceof BindActivity) {
            BindActivity bindActivity = (BindActivity) this;
            if (bindActivity.isProgressState() || bindActivity.isConnecting()) {
                showExitDialog(bindActivity.isProgressState()
                        ? getString(R.string.dc_guide_exit_auth)
                        : getString(R.string.dc_guide_exit_connect));
            } else {
                exitGuide(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(exitReceiver);
    }

    public String getPluginName() {
        return pluginName;
    }

    public DBDevice getDevice() {
        return device;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DBDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Device and info are added only when a device is set, matching the presence check onCreate
     * applies when reading them.
     */
    public Intent createIntent(Class cls) {
        Intent intent = new Intent(GuideBaseActivity.this, cls);
        intent.putExtra(GuideBaseActivity.PLUGIN_KEY, pluginName);
        if (device != null) {
            intent.putExtra(GuideBaseActivity.DEVICE_KEY, JSON.toJSONString(device));
            intent.putExtra(GuideBaseActivity.DEVICE_INFO_KEY, JSON.toJSONString(deviceInfo));
        }
        return intent;
    }

    /**
     * With disconnect true, the device connection is dropped and the cookie cache and device
     * cookies are cleared before the broadcast; false only closes the screens. Every registered
     * guide screen, this one included, receives the broadcast.
     */
    public void exitGuide(boolean disconnect) {
        if (disconnect) {
            DeviceManager.getInstance(this).disconnect();
            CookieUtils.clearCache(this);
            // clear only the cookies whose key contains the device keyword
            CookieUtils.clearCookies(this, false, Pattern.compile(".*" + DeviceUtils.getDeviceKeyword() + ".*"));
        }
        broadcastManager.sendBroadcast(new Intent("com.midr.cardvr.exit.guide"));
    }

    /**
     * Confirming first cancels a running bind when shown from a bind screen, then exits the guide
     * with a disconnect. The cancel button gets no listener of its own.
     */
    public void showExitDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog(GuideBaseActivity.this);
        dialog.setMessage(message);
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GuideBaseActivity.this instanceof BindActivity) {
                    ((BindActivity) GuideBaseActivity.this).cancel();
                }
                exitGuide(true);
            }
        });
        dialog.show();
    }

}
