/*
 * Contract for binding a device's token, reporting to a callback, with a way to cancel.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;

public interface Binder {
    void bind(byte[] token, Cancelable cancelable, RegisterCallback callback);

    void cancel();
}
