/*
 * Stand-in for BluetoothKit's write callback (no registry serves the library).
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
