/*
 * Shared base for the gallery screens: it closes screens when local broadcasts arrive, and it
 * watches whether the phone is on the device's wifi. onCreate registers exitReceiver with
 * LocalBroadcastManager and onDestroy removes it, so every subclass instance alive between those
 * calls reacts to the wifi-guide exit, back-to-gallery and gallery exit broadcasts. For screens
 * other than WifiConnectActivity and the two guide steps, onResume either opens
 * WifiConnectActivity or registers wifiStateReceiver. System wifi changes then schedule
 * WifiCheckTask, which reopens the connect screen once the link drops. connectRequested is shared
 * by onResume and the task, so a lost connection opens the connect screen once rather than on
 * every broadcast.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

public class BaseGalleryActivity extends BaseDeviceActivity {
    private LocalBroadcastManager broadcastManager;
    /**
     * True until the first onResume ends. The first resume checks wifi at once, and later resumes
     * hand the check to WifiCheckTask after a 300 ms delay.
     */
    private boolean firstResume = true;
    /**
     * Set when WifiConnectActivity has been started for a missing or lost connection, and cleared
     * when a check finds the device wifi. It stops the task in non-connect mode from opening the
     * screen again.
     */
    private boolean connectRequested;

    /**
     * Each action closes a different set of screens. The wifi-guide exit closes only the two guide
     * steps, back-to-gallery closes everything except GalleryActivity, and the gallery exit closes
     * every screen registered in onCreate.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.electricsooter.exit.wifi.guide".equals(intent.getAction())) {
                if ((BaseGalleryActivity.this instanceof GuideStepOneActivity)
                        || (BaseGalleryActivity.this instanceof GuideStepTwoActivity)) {
                    finish();
                }
            } else if ("com.mibetro.electricsooter.backto.gallery.main".equals(intent.getAction())) {
                if (!(BaseGalleryActivity.this instanceof GalleryActivity)) {
                    finish();
                }
            } else if ("com.mibetro.electricsooter.exit.gallery".equals(intent.getAction())) {
                finish();
            }
        }
    };
    /**
     * Network and wifi state broadcasts can come in bursts. Removing the pending task before
     * reposting it means a burst gives one check 500 ms after the last broadcast, and that check
     * runs with connect mode off so it only reacts to a lost link.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            wifiCheckTask.setConnectMode(false);
            handler.removeCallbacks(wifiCheckTask);
            handler.postDelayed(wifiCheckTask, 500);
        }
    };

    /**
     * Checks the device wifi connection. In connect mode it either opens the connect screen
     * or starts listening for wifi changes; otherwise it only reopens the connect screen
     * once the connection is lost.
     */
    public class WifiCheckTask implements Runnable {
        private boolean connectMode;

        public void setConnectMode(boolean connectMode) {
            this.connectMode = connectMode;
        }

        @Override
        public void run() {
            // Connect mode repeats the first-resume decision from onResume: open the connect
            // screen if the device wifi is absent, otherwise start listening for wifi changes.
            if (connectMode) {
                if (!ScooterUtils.isHighDeviceWifi(BaseGalleryActivity.this, getPluginName())) {
                    Intent intent = createIntent(WifiConnectActivity.class);
                    if (BaseGalleryActivity.this instanceof GalleryActivity) {
                        intent.putExtra("auto_connect", true);
                    }
                    startActivity(intent);
                    connectRequested = true;
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    // Registered on the activity itself, not on broadcastManager, because these
                    // are system broadcasts. onPause unregisters it.
                    registerReceiver(wifiStateReceiver, filter);
                    connectRequested = false;
                }
            } else {
                if (!ScooterUtils.isHighDeviceWifi(BaseGalleryActivity.this, getPluginName())) {
                    // Only the first drop after a good check opens the screen. Later broadcasts
                    // while still disconnected only keep the flag set.
                    if (!connectRequested) {
                        startActivity(createIntent(WifiConnectActivity.class));
                    }
                    connectRequested = true;
                }
            }
        }
    }

    /**
     * A single task instance per activity lets removeCallbacks cancel whichever delayed check is
     * pending.
     */
    private WifiCheckTask wifiCheckTask = new WifiCheckTask();

    public void sendBackToGalleryBroadcast() {
        // Goes through broadcastManager, so the send methods work only after onCreate has assigned
        // it.
        broadcastManager.sendBroadcast(new Intent("com.mibetro.electricsooter.backto.gallery.main"));
    }

    public void sendExitWifiGuideBroadcast() {
        broadcastManager.sendBroadcast(new Intent("com.mibetro.electricsooter.exit.wifi.guide"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("com.mibetro.electricsooter.exit.wifi.guide");
        exitFilter.addAction("com.mibetro.electricsooter.backto.gallery.main");
        exitFilter.addAction("com.mibetro.electricsooter.exit.gallery");
        broadcastManager.registerReceiver(exitReceiver, exitFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so a finished screen no longer reacts to gallery
        // broadcasts.
        broadcastManager.unregisterReceiver(exitReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The connect screen and the guide steps are where the user joins the wifi, so they are
        // left out of the watch here and in onResume.
        if (!(this instanceof WifiConnectActivity) && !(this instanceof GuideStepOneActivity)
                && !(this instanceof GuideStepTwoActivity)) {
            // A pending wifi check is dropped here; the next resume schedules a new one.
            handler.removeCallbacks(wifiCheckTask);
            try {
                // The receiver is registered only when the last check found the device wifi, so it
                // may not be registered now. Unregistering it then throws, and the empty catch
                // absorbs that.
                unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(this instanceof WifiConnectActivity) && !(this instanceof GuideStepOneActivity)
                && !(this instanceof GuideStepTwoActivity)) {
            // On the first resume the check runs at once. For example, GalleryActivity opened
            // without the device wifi starts WifiConnectActivity with auto_connect set and marks
            // connectRequested.
            if (firstResume) {
                if (!ScooterUtils.isHighDeviceWifi(this, getPluginName())) {
                    Intent intent = createIntent(WifiConnectActivity.class);
                    if (this instanceof GalleryActivity) {
                        intent.putExtra("auto_connect", true);
                    }
                    startActivity(intent);
                    connectRequested = true;
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    registerReceiver(wifiStateReceiver, filter);
                    connectRequested = false;
                }
            } else {
                // Later resumes, such as returning from WifiConnectActivity, run the check 300 ms
                // later in connect mode. If wifi is up by then, the task registers
                // wifiStateReceiver and clears connectRequested.
                wifiCheckTask.setConnectMode(true);
                handler.removeCallbacks(wifiCheckTask);
                handler.postDelayed(wifiCheckTask, 300);
            }
        }
        // Set outside the exclusion test, so the excluded screens also use up their first resume.
        firstResume = false;
    }

    public static void exitGallery(Context context, String pluginName) {
        // sendBroadcastSync delivers the exit to all registered gallery screens before the process
        // network binding is released. reconnectWifi runs only when the phone is still on the
        // device wifi.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("com.mibetro.electricsooter.exit.gallery"));
        NetworkUtils.unbindProcessNetwork(context);
        if (!ScooterUtils.isHighDeviceWifi(context, pluginName)) return;
        ScooterUtils.reconnectWifi(context);
    }
}
