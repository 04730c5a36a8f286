package com.mibetro.electricscooter.socket.model;

/**
 * The obj of a task sent over the websocket; replies name it back as orignOperateId.
 */
public class WebSocketTaskInfo {
    private String operateId;

    public String getOperateId() {
        return operateId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }
}
