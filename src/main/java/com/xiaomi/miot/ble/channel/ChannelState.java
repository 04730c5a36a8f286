/*
 * States of one Channel transfer; only in IDLE are a send, a peer CTR or an MTU change accepted.
 */
package com.xiaomi.miot.ble.channel;

public enum ChannelState {
    IDLE,
    READY,
    WAIT_START_ACK,
    WRITING,
    SYNC,
    SYNC_ACK,
    SYNC_WAIT_PACKET,
    READING
}
