/*
 * Stand-in for BluetoothKit's notify callback (no registry serves the library): onResponse tells
 * whether notifications were enabled, onNotify carries each value the peer sends.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
