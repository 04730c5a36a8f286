package com.xiaomi.miot.ble.channel;

/**
 * One row of the channel state machine: in this state, on this event, run this handler.
 */
public class ChannelStateBlock {
    final ChannelState state;
    final ChannelEvent event;
    final IChannelStateHandler handler;

    ChannelStateBlock(ChannelState state, ChannelEvent event, IChannelStateHandler handler) {
        this.state = state;
        this.event = event;
        this.handler = handler;
    }
}
