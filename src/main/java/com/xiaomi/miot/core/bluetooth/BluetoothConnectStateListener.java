package com.xiaomi.miot.core.bluetooth;

/**
 * status is BluetoothProfile.STATE_CONNECTED (2) or STATE_DISCONNECTED (0).
 */
public interface BluetoothConnectStateListener {
    void onConnectStateChanged(String mac, int status);
}
