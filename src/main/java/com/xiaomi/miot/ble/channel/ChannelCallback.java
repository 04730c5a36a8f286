/*
 * Receives a result code; Code lists the values Channel reports.
 */
package com.xiaomi.miot.ble.channel;

public interface ChannelCallback {
    void onCallback(int code);
}
