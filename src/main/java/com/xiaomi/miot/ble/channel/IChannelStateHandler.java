/*
 * Action run for one state and event pair, given the triggering packet if any.
 */
package com.xiaomi.miot.ble.channel;

public interface IChannelStateHandler {
    void handleState(Object... args);
}
