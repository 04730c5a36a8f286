package com.mibetro.electricscooter.socket.model;

/**
 * The obj of a channel message: a result code and the task result as JSON text.
 */
public class WebSocketMsgResponse {
    private int code;
    private String object;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }
}
