/*
 * Pairs an Integer timestamp with a connectKey string; both start null and change only through
 * their setters.
 */
package com.mibetro.airpurifier.model;

public class BindNotifyResult {
    /**
     * Stored as Integer, not Long, so the value cannot exceed Integer.MAX_VALUE.
     */
    private Integer timestamp;
    private String connectKey;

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
