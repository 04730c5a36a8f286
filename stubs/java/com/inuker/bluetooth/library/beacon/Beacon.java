/*
 * Stand-in for BluetoothKit's beacon parser (no registry serves the library): splits a scan
 * record into its AD structures ([length][type][data...], ending at a zero length).
 */
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Beacon {
    public byte[] mBytes;
    public List<BeaconItem> mItems = new ArrayList<>();

    public Beacon(byte[] scanRecord) {
        mBytes = scanRecord;
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int len = scanRecord[index] & 0xFF;
            if (len == 0 || index + len >= scanRecord.length) {
                break;
            }
            BeaconItem item = new BeaconItem();
            item.len = len;
            item.type = scanRecord[index + 1] & 0xFF;
            item.bytes = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + len);
            mItems.add(item);
            index += len + 1;
        }
    }
}
