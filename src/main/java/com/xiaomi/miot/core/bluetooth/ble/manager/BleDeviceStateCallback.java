/*
 * Receives bond and connection changes from BaseBleManagerCallbacks, keyed by the device's MAC
 * address; a link loss also arrives as a disconnection.
 */
package com.xiaomi.miot.core.bluetooth.ble.manager;

/**
 * 定义连接状态的回调
 */
public interface BleDeviceStateCallback {
    void onBonded(String macAddress);

    void onBondingFailed(String macAddress);

    void onDeviceConnected(String macAddress);

    void onDeviceDisconnected(String macAddress);
}
