package com.xiaomi.miot.core.bluetooth;

/**
 * state is one of BluetoothAdapter.STATE_OFF, STATE_TURNING_ON, STATE_ON, STATE_TURNING_OFF.
 */
public interface BluetoothStateListener {
    void onStateChanged(int state);
}
