/*
 * Receives a decoded socket event: its numeric type and payload string.
 */
package com.meldenix.socket;

public interface WsEventListener {
    void onEvent(int type, String data);
}
