/*
 * Starts an outgoing transfer with a result callback, and sets the link MTU.
 */
package com.xiaomi.miot.ble.channel;

public interface IChannelSender {
    void send(byte[] value, int packageType, ChannelCallback callback);

    void setMtu(int mtu);
}
