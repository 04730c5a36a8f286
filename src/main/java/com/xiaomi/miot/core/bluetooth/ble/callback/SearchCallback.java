package com.xiaomi.miot.core.bluetooth.ble.callback;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

/**
 * Results of one search round: each recognized device, then onStop when the round's time is up,
 * or onFailed with the scanner's error code.
 */
public interface SearchCallback {
    void onFound(BleDevice device);

    void onStop();

    void onFailed(int errorCode);
}
