/*
 * Full channel contract: send and receive, raw link input via onRead, reset, and the link write an
 * implementation supplies.
 */
package com.xiaomi.miot.ble.channel;

public interface IChannel extends IChannelSender, IChannelReceiver {
    void onRead(byte[] bytes);

    void reset();

    void write(byte[] bytes, ChannelCallback callback, boolean writeNoResponse);
}
