/*
 * Base result for socket tasks, holding a nullable Long timestamp ts and an orignOperateId string.
 * Subclasses add their own payload fields and reuse these getters in their own toString.
 */
package com.mibetro.electricscooter.socket.model;

public class SocketTaskResult {

    private Long ts;

    private String orignOperateId;

    public String getOrignOperateId() {
        return orignOperateId;
    }

    public Long getTs() {
        return ts;
    }

    public void setOrignOperateId(String orignOperateId) {
        this.orignOperateId = orignOperateId;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "SocketTaskResult{" +
                "ts=" + ts +
                ", orignOperateId='" + orignOperateId + '\'' +
                '}';
    }
}
