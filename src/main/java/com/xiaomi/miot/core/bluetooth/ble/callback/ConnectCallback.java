package com.xiaomi.miot.core.bluetooth.ble.callback;

/**
 * Steps of a connector: the GATT link, then the handshake.
 */
public interface ConnectCallback {
    void onConnectSuccess();

    void onConnectFailure(int code);

    void onVerifySuccess();

    void onVerifyFailure(int code);
}
