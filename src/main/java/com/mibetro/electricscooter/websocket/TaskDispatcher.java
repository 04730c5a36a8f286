/*
 * Contract for sending a SocketTask and routing incoming message strings to the pending task and
 * to registered MessageListeners.
 */
package com.mibetro.electricscooter.websocket;

import com.mibetro.electricscooter.websocket.task.SocketTask;

public interface TaskDispatcher {

    void onMessage(String message);

    void sendTask(SocketTask task);

    void addListener(MessageListener listener);

    void removeListener(MessageListener listener);
}
