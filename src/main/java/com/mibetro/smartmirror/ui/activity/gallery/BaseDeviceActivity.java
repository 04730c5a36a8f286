/*
 * Serves as a base class for the mirror gallery and setup screens. It closes them on local
 * broadcasts and checks that the phone is still connected to the mirror's Wi-Fi, opening
 * WifiConnectActivity when it is not. navigationReceiver handles three local actions; it is
 * registered in onCreate and unregistered in onDestroy. On the first resume the connection is
 * checked at once. Later resumes post a WifiCheckRunnable on the shared handler after 300 ms, and
 * system Wi-Fi change broadcasts repost it after 500 ms while the screen is resumed.
 * WifiConnectActivity and both guide steps skip all Wi-Fi checking.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

public class BaseDeviceActivity extends BaseActivity {
    private boolean firstResume = true;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Becomes true once a check has sent the user to WifiConnectActivity. It stops further Wi-Fi
     * broadcasts from opening that screen again until a connected check clears it.
     */
    private boolean connectRedirected;

    /**
     * Handles three actions. Exiting the Wi-Fi guide closes only the two guide steps, going back
     * to the gallery main closes every screen except SmartMirrorGalleryActivity, and exiting the
     * gallery closes all of them.
     */
    private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.smartmirror.exit.wifi.guide".equals(intent.getAction())) {
                if (BaseDeviceActivity.this instanceof GuideStepOneActivity || BaseDeviceActivity.this instanceof GuideStepTwoActivity) {
                    finish();
                }
            } else if ("com.mibetro.smartmirror.backto.gallery.main".equals(intent.getAction())) {
                if (!(BaseDeviceActivity.this instanceof SmartMirrorGalleryActivity)) {
                    finish();
                }
            } else if ("com.mibetro.smartmirror.exit.gallery".equals(intent.getAction())) {
                finish();
            }
        }
    };

    public void sendBackToGalleryMain() {
        localBroadcastManager.sendBroadcast(new Intent("com.mibetro.smartmirror.backto.gallery.main"));
    }

    public void sendExitWifiGuide() {
        localBroadcastManager.sendBroadcast(new Intent("com.mibetro.smartmirror.exit.wifi.guide"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.smartmirror.exit.wifi.guide");
        filter.addAction("com.mibetro.smartmirror.backto.gallery.main");
        filter.addAction("com.mibetro.smartmirror.exit.gallery");
        localBroadcastManager.registerReceiver(navigationReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(navigationReceiver);
    }

    /**
     * Each Wi-Fi change restarts a 500 ms delay, so a burst of system broadcasts leads to a single
     * check. Setting connected to false puts the check in redirect-only mode.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            wifiCheckTask.setConnected(false);
            handler.removeCallbacks(wifiCheckTask);
            handler.postDelayed(wifiCheckTask, 500);
        }
    };

    /**
     * The connected flag picks the mode. True comes from onResume: it either redirects (with
     * auto_connect when this is the gallery) or, when connected, starts listening for Wi-Fi
     * changes. False comes from a Wi-Fi broadcast and only redirects, and only if no redirect has
     * been made yet.
     */
    public class WifiCheckRunnable implements Runnable {

        private boolean connected;

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        @Override
        public void run() {
            if (connected) {
                if (!MirrorHelper.isConnectedToMirror(BaseDeviceActivity.this, getPlugin())) {
                    Intent intent = createIntent(WifiConnectActivity.class);
                    if (BaseDeviceActivity.this instanceof SmartMirrorGalleryActivity) {
                        intent.putExtra("auto_connect", true);
                    }
                    startActivity(intent);
                    connectRedirected = true;
                } else {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                    // Listening stays on until onPause unregisters it, so each resume that finds
                    // the mirror connected registers the receiver once.
                    registerReceiver(wifiStateReceiver, intentFilter);
                    connectRedirected = false;
                }
            } else {
                if (!MirrorHelper.isConnectedToMirror(BaseDeviceActivity.this, getPlugin())) {
                    if (!connectRedirected) {
                        startActivity(createIntent(WifiConnectActivity.class));
                    }
                    connectRedirected = true;
                }
            }
        }
    }

    private WifiCheckRunnable wifiCheckTask = new WifiCheckRunnable();

    @Override
    public void onPause() {
        super.onPause();
        // On WifiConnectActivity and the guide steps, onResume never registers the receiver or
        // posts the check, so there is nothing to undo here.
        if ((this instanceof WifiConnectActivity) || (this instanceof GuideStepOneActivity)|| (this instanceof GuideStepTwoActivity)) {
            return;
        }
        // A pending Wi-Fi check is dropped here; the next resume schedules a new one.
        handler.removeCallbacks(wifiCheckTask);
        try {
            // The receiver is only registered when a check found the mirror connected, so after a
            // redirect it may not be registered at all. Unregistering it then throws, and this
            // catch ignores that.
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstResume is cleared here too, so it only ever means the first resume of this
        // instance.
        if ((this instanceof WifiConnectActivity) || (this instanceof GuideStepOneActivity) || (this instanceof GuideStepTwoActivity)) {
            firstResume = false;
            return;
        }
        if (firstResume) {
            if (!MirrorHelper.isConnectedToMirror(BaseDeviceActivity.this, getPlugin())) {
                Intent intent = createIntent(WifiConnectActivity.class);
                if (this instanceof SmartMirrorGalleryActivity) {
                    intent.putExtra("auto_connect", true);
                }
                startActivity(intent);
                connectRedirected = true;
            } else {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                registerReceiver(wifiStateReceiver, intentFilter);
                connectRedirected = false;
            }
        } else {
            // A later resume re-checks through the runnable after 300 ms, replacing any check
            // still pending.
            wifiCheckTask.setConnected(true);
            handler.removeCallbacks(wifiCheckTask);
            handler.postDelayed(wifiCheckTask, 300);
        }
        firstResume = false;
    }

    /**
     * sendBroadcastSync delivers the exit action before this method returns, so every registered
     * screen has already finished. Only after that is the process network unbound, and the SSID is
     * saved only if the phone is still on the mirror's Wi-Fi.
     */
    public static void exitToGallery(Context context, String product) {
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("com.mibetro.smartmirror.exit.gallery"));
        NetworkUtils.unbindProcessNetwork(context);
        if (!MirrorHelper.isConnectedToMirror(context, product)) {
            return;
        }
        MirrorHelper.saveWifiSsid(context);
    }

}
