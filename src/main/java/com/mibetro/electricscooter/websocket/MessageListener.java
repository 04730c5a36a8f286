/*
 * Callback contract for one receiver of a device's decrypted socket messages, with an id.
 */
package com.mibetro.electricscooter.websocket;

public interface MessageListener {
    void onMessage(String response);

    int getId();
}
