/*
 * Starts a Wi-Fi scan and hands the results to a Consumer, either from AppWifiManager's
 * scan-results callback or, if none arrive within 15 seconds, as null from a timeout Handler on
 * the main looper. finish is the common exit: it cancels the timeout message, unregisters the
 * listener, then invokes the callback, catching anything it throws.
 */
package com.mibetro.midrive.base.service;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import io.reactivex.functions.Consumer;

public class WifiScanner implements AppWifiManager.ScanResultsListener {

    private static final long TIMEOUT_MS = 15000;
    private AppWifiManager wifiManager;
    private WifiManager systemWifiManager;
    private Consumer<List<ScanResult>> callback;
    private ScanTimeoutHandler handler;

    public WifiScanner(AppWifiManager wifiManager, Consumer<List<ScanResult>> callback) {
        this.wifiManager = wifiManager;
        systemWifiManager = wifiManager.getWifiManager();
        this.callback = callback;
        this.handler = new ScanTimeoutHandler(Looper.getMainLooper());
    }

    public void scan() {
        // Registered before startScan so that results reported right after the request still reach
        // this listener.
        wifiManager.addScanResultsListener(this);
        systemWifiManager.startScan();
        handler.removeMessages(0);
        // Clearing before posting keeps at most one timeout pending when scan is called again.
        handler.sendEmptyMessageDelayed(0, TIMEOUT_MS);
    }

    public void finish(List<ScanResult> result) {
        handler.removeMessages(0);
        wifiManager.removeScanResultsListener(this);
        try {
            callback.accept(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        finish(results);
    }

    private class ScanTimeoutHandler extends Handler {

        public ScanTimeoutHandler(Looper looper) {
            super(looper);
        }

        /**
         * A timeout delivers null, which callers must handle separately from an empty list
         * returned by a real scan.
         */
        @Override
        public void handleMessage(Message msg) {
            // 超时
            finish(null);
        }
    }
}
