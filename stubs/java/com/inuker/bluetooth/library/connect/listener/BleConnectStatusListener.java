/*
 * Stand-in for BluetoothKit's connect-status listener (no registry serves the library): told
 * Constants.STATUS_CONNECTED or STATUS_DISCONNECTED for the device it is registered on.
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
