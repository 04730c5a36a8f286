package com.xiaomi.miot.core.bluetooth.ble.callback;

public interface RegisterCallback extends ConnectCallback {
    void onBindSuccess();
}
