/*
 * Receives each reassembled, checked payload together with its package type.
 */
package com.xiaomi.miot.ble.channel;

public interface IChannelReceiver {
    void onReceive(byte[] bytes, int packageType);
}
