/*
 * Receives each decrypted text message that arrived for one device.
 */
package com.meldenix.socket;

public interface WsMessageListener {
    void onMessage(String message);
}
