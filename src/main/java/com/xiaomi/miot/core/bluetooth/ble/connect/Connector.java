/*
 * Contract for a cancelable BLE connector that reports link and handshake results to a
 * ConnectCallback and hands the GATT and final token to a Listener.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.bluetooth.BluetoothGatt;

import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;

public interface Connector extends Cancelable {
    void connect(ConnectCallback callback);

    void registerListener(Listener listener);

    public interface Listener {
        void onBluetoothGattReady(BluetoothGatt gatt);

        void onTokenReady(byte[] token);
    }
}
