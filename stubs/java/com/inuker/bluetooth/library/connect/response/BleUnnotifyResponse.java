/*
 * Stand-in for BluetoothKit's unnotify callback (no registry serves the library).
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
