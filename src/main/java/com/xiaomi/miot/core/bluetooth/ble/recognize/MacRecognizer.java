/*
 * Matches a scan result only when the device address equals the configured MAC, returning a
 * BleDevice that holds the scan result and name.
 */
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class MacRecognizer implements Recognizer {
    private String mMac;

    public MacRecognizer(@NonNull String mac) {
        mMac = mac;
    }

    @Override
    public BleDevice recognize(ScanResult scanResult) {
        String mac = scanResult.getDevice().getAddress();
        // The comparison is case-sensitive, unlike the beacon MAC check, so the configured MAC
        // must use the same letter case as the reported address.
        if (mac != null && mac.equals(mMac)) {
            BleDevice bleDevice = new BleDevice();
            bleDevice.scanResult = scanResult;
            bleDevice.deviceName = scanResult.getDevice().getName() != null ? scanResult.getDevice().getName() : "NULL";
            return bleDevice;
        }

        return null;
    }
}
