package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.miot.ble.channel.IChannelReceiver;

import java.util.UUID;

/**
 * A channel that writes and receives on the same characteristic.
 */
public class HalfDuplexChannel extends FullDuplexChannel {
    public HalfDuplexChannel(String mac, boolean useCrc32, UUID service, UUID uuid,
                             IChannelReceiver receiver) {
        super(mac, useCrc32, service, uuid, uuid, receiver);
    }
}
