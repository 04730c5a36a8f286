/*
 * Matches a scan result whose advertised device name starts with any of the configured prefixes,
 * returning a BleDevice that holds the scan result and the name.
 */
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class NameRecognizer implements Recognizer {
    private List<String> mNamePrefixList;

    public NameRecognizer(@NonNull List<String> namePrefixList) {
        mNamePrefixList = namePrefixList;
    }

    @Override
    public BleDevice recognize(ScanResult scanResult) {
        String name = scanResult.getDevice().getName();
        // A device without a name never matches. Prefixes are tried in list order and compared
        // case-sensitively, and an empty prefix matches any named device.
        if (name != null) {
            for (String namePrefix : mNamePrefixList) {
                if (name.startsWith(namePrefix)) {
                    BleDevice bleDevice = new BleDevice();
                    bleDevice.scanResult = scanResult;
                    bleDevice.deviceName = name;
                    return bleDevice;
                }
            }
        }
        return null;
    }
}
