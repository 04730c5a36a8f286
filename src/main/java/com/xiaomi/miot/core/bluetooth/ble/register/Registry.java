/*
 * A Cancelable that starts registration, reporting progress to the given callback.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;

public interface Registry extends Cancelable {
    void register(RegisterCallback callback);
}
