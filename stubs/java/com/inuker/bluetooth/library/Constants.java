/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: the result
 * code the app compares its BLE answers with.
 */
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    /** Connect-status values handed to BleConnectStatusListener. */
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}
