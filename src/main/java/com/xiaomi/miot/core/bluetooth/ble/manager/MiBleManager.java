/*
 * Accepts a device only if it exposes the MISERVICE GATT service, and otherwise uses the base
 * callbacks unchanged.
 */
package com.xiaomi.miot.core.bluetooth.ble.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.miot.ble.BluetoothConstants;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * 要求设备提供 MISERVICE 服务的连接框架
 */
@SuppressWarnings({"unused"})
public class MiBleManager extends BaseBleManager {
    public MiBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback callback) {
        super(context, callback);
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BaseBleManagerGattCallback() {
            @Override
            protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                // The base check runs first and stores the GATT, so the GATT is kept even when the
                // service is missing and the device is then rejected.
                if (super.isRequiredServiceSupported(gatt)) {
                    BluetoothGattService miService = gatt.getService(BluetoothConstants.MISERVICE);
                    return (miService != null);
                }
                return false;
            }
        };
    }

    @NonNull
    @Override
    protected BleManagerCallbacks getManagerCallback() {
        // Plain base callbacks, which only forward bond and connection events to the state
        // callback.
        return new BaseBleManagerCallbacks();
    }
}
