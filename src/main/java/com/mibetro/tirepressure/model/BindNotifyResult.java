/*
 * Holds a connect key string and an Integer timestamp as a plain bean; both stay null until their
 * setters run.
 */
package com.mibetro.tirepressure.model;

public class BindNotifyResult {
    private String connectKey;
    private Integer timestamp;

    public String getConnectKey() {
        return connectKey;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }
}
