/*
 * Extends the shared socket task result, a timestamp and an orignOperateId, with the
 * escooterAppKey string returned for a bind task. toString reads the inherited fields through
 * their getters because they are private in the parent.
 */
package com.mibetro.electricscooter.socket.model;

/**
 * Description: WebSocket绑定用车app任务响应
 */
public class SocketTaskBindResult extends SocketTaskResult {

    private String escooterAppKey;

    public String getEscooterAppKey() {
        return escooterAppKey;
    }

    public void setEscooterAppKey(String escooterAppKey) {
        this.escooterAppKey = escooterAppKey;
    }

    @Override
    public String toString() {
        return "SocketTaskBindResult{" +
                "escooterAppKey='" + escooterAppKey + '\'' +
                ", ts=" + getTs() +
                ", orignOperateId='" + getOrignOperateId() + '\'' +
                '}';
    }
}
