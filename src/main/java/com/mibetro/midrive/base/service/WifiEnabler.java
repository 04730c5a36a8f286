/*
 * Turns Wi-Fi on and reports the outcome through a Consumer: true when Wi-Fi is already on or when
 * AppWifiManager signals a state change, false if no change arrives within 15 seconds. The timeout
 * is a delayed message on a Handler bound to the main looper. finish is the common exit: it
 * cancels that message and unregisters the listener before calling back, so the other path has
 * nothing left to fire.
 */
package com.mibetro.midrive.base.service;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.reactivex.functions.Consumer;

public class WifiEnabler implements AppWifiManager.WifiStateListener {

    private static final long TIMEOUT_MS = 15000;
    private AppWifiManager wifiManager;
    private WifiManager systemWifiManager;
    private Consumer<Boolean> callback;
    private TimeoutHandler handler;

    public WifiEnabler(AppWifiManager wifiManager, Consumer<Boolean> callback) {
        this.wifiManager = wifiManager;
        systemWifiManager = wifiManager.getWifiManager();
        this.callback = callback;
        this.handler = new TimeoutHandler(Looper.getMainLooper());
    }

    public void finish(boolean result) {
        handler.removeMessages(0);
        wifiManager.removeWifiStateListener(this);
        try {
            // Exceptions thrown by the callback are printed, not passed to the caller.
            callback.accept(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void enable() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.addWifiStateListener(this);
            // The listener is registered before the system call so that it is already in place
            // when the state change is reported.
            systemWifiManager.setWifiEnabled(true);
            handler.removeMessages(0);
            // Clearing first means a repeated enable restarts the 15 s window instead of leaving
            // two timeouts queued.
            handler.sendEmptyMessageDelayed(0, TIMEOUT_MS);
        } else {
            finish(true);
        }
    }

    @Override
    public void onWifiStateChanged() {
        // Any state change counts as success; the new Wi-Fi state is not checked.
        finish(true);
    }

    private class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 超时
            finish(false);
        }
    }
}
