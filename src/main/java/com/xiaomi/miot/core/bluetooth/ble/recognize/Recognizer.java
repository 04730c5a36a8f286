/*
 * Maps one BLE scan result to a BleDevice; the implementations here return null when there is no
 * match.
 */
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public interface Recognizer {
    BleDevice recognize(ScanResult scanResult);
}
