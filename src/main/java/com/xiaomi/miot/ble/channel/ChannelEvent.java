/*
 * Inputs to Channel's state machine: packets received from the link by kind, and control packets
 * sent.
 */
package com.xiaomi.miot.ble.channel;

public enum ChannelEvent {
    RECV_CTR,
    SEND_CTR,
    RECV_DATA,
    SEND_DATA,
    RECV_ACK,
    SEND_ACK
}
