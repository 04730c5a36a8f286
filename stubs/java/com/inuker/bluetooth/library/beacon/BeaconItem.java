/*
 * Stand-in for BluetoothKit's beacon item (no registry serves the library): one AD structure of
 * a scan record, its length byte, its type and the bytes after the type.
 */
package com.inuker.bluetooth.library.beacon;

public class BeaconItem {
    public int len;
    public int type;
    public byte[] bytes;
}
