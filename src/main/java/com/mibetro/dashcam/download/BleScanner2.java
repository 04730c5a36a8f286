/*
 * Runs one Bluetooth LE scan at a time through the Nordic compat scanner and reports to a
 * ScanListener. startScan stops any earlier scan and reports code -1 at once if Bluetooth is off.
 * Otherwise it starts a low-latency scan for one filter and posts a main-thread timeout that calls
 * onStop. stopScan2 clears both the callback and the pending timeout, and runs on restart, on scan
 * failure and from the timeout.
 */
package com.mibetro.dashcam.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.bluetooth.BluetoothUtil;

import java.util.Collections;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleScanner2 {

    private ScanCallback scanCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable stopRunnable;

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private volatile static BleScanner2 instance;
    public static BleScanner2 getInstance() {
        if (instance == null) {
            synchronized (BleScanner2.class) {
                if (instance == null) {
                    instance = new BleScanner2();
                }
            }
        }
        return instance;
    }

    public void startScan(ScanFilter filter, @NonNull ScanListener listener, int timeout){
        // Stopping first means a new call replaces the running scan, and the old listener gets no
        // onStop.
        stopScan2();
        if (!BluetoothUtil.isBluetoothEnabled()) {
            listener.onError(-1);
            return;
        }
        stopRunnable = () -> {
            // Cleared before stopScan2 so it does not try to remove the runnable already running;
            // listener.onStop fires before the scan is actually stopped.
            stopRunnable=null;
            listener.onStop();
            stopScan2();
        };
        scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                // On failure the listener gets onError but not onStop, and the pending timeout is
                // cancelled.
                listener.onError(errorCode);
                stopScan2();

            }

            @Override
            public void onScanResult(int callbackType, @NonNull ScanResult result) {
                listener.onResult(callbackType, result);
            }
        };


        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // setLegacy(false) also reports extended advertisements on devices that support them.
        ScanSettings settings = new ScanSettings.Builder().setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
        // timeout is in milliseconds, the unit postDelayed uses.
        handler.postDelayed(stopRunnable, timeout);
    }

    public void stopScan2() {
        if (scanCallback != null) {
            // The platform stop is skipped when Bluetooth is off, but the callback is dropped
            // either way so the next startScan begins clean.
            if (BluetoothUtil.isBluetoothEnabled()) {
                BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            }
            scanCallback = null;
        }
        if (stopRunnable != null) {
            handler.removeCallbacks(stopRunnable);
            stopRunnable = null;
        }
    }

    /**
     * Bluetooth scanning listener.
     */
    public interface ScanListener {

        void onStop();

        void onError(int code);

        void onResult(int callbackType, @NonNull ScanResult result);
    }
}
