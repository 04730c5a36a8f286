package com.xiaomi.miot.core.bluetooth.ble;

public interface Cancelable {
    void cancel();

    boolean isCanceled();
}
