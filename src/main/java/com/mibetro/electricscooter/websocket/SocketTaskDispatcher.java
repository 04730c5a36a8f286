/*
 * Sends one SocketTask at a time over the manager's authenticated client and routes each incoming
 * message both to that pending task and to listeners registered per message type. A message is a
 * channel response whose obj holds a second JSON layer; the pending task completes when the types
 * agree modulo 1000 and the inner result names the task's operate id, and listeners get the inner
 * object when their id equals the full type and the code is 0.
 */
package com.mibetro.electricscooter.websocket;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.socket.model.SocketTaskResult;
import com.mibetro.electricscooter.socket.model.WebSocketChannelResponse;
import com.mibetro.electricscooter.socket.model.WebSocketMsgResponse;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.websocket.task.SocketTask;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SocketTaskDispatcher implements TaskDispatcher {
    private static final String TAG = SocketTaskDispatcher.class.getSimpleName();
    private WebSocketManager provider;
    private SocketTask currentTask;
    private List<MessageListener> listeners = new ArrayList<>();

    public SocketTaskDispatcher(WebSocketManager provider) {
        this.provider = provider;
    }

    @Override
    public void onMessage(String message) {
        WebSocketChannelResponse response = JSON.parseObject(message, WebSocketChannelResponse.class);
        if (response != null) {
            WebSocketMsgResponse webSocketMsgResponse = JSON.parseObject(response.getObj(), WebSocketMsgResponse.class);
            if(currentTask!=null) {
                // Only the last three digits are compared, so for example task type 1005 matches
                // response types 5 or 2005, but not 1006.
                if (currentTask.getType() % 1000 == response.getType() % 1000) {
                    if (webSocketMsgResponse != null && !TextUtils.isEmpty(webSocketMsgResponse.getObject())) {
                        SocketTaskResult result = JSON.parseObject(webSocketMsgResponse.getObject(), SocketTaskResult.class);
                        // getOperateId() must not be null here, or equals() throws.
                        if (result != null && currentTask.getOperateId().equals(result.getOrignOperateId())) {
                            currentTask.complete(webSocketMsgResponse);
                        }
                    }
                }
            }
            // The listener pass runs whether or not the pending task matched, so one message can
            // both complete the task and reach listeners.
            if (webSocketMsgResponse != null && !TextUtils.isEmpty(webSocketMsgResponse.getObject())) {
                for (MessageListener listener : listeners) {
                    if (listener.getId() == response.getType() && webSocketMsgResponse.getCode() == 0)
                        listener.onMessage(webSocketMsgResponse.getObject());
                }
            }
        }
    }

    @Override
    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void sendTask(SocketTask task) {
        // The task becomes current even when nothing is sent, so a reply can still complete it;
        // otherwise its JSON is encrypted with the client's websocket AES key before sending.
        currentTask = task;
        AppLog.logDebug(TAG, " send task : " + task.getOperateId());

        SocketClient client = provider.getClient();
        if (client != null && client.isAuthed()) {
            String content = ScooterUtils.encryptAes(task.toJson(), client.getAccessInfo().getWebsocketAesKey());
            client.send(content);
        }
    }

    @Override
    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

}
