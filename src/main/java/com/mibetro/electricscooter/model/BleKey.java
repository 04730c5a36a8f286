/*
 * Holds a String key and a Long ts, read and written through plain accessors with no checks; both
 * start null.
 */
package com.mibetro.electricscooter.model;

public class BleKey {
    private String blueKey;
    private Long ts;

    public String getBlueKey() {
        return blueKey;
    }

    public Long getTs() {
        return ts;
    }

    public void setBlueKey(String blueKey) {
        this.blueKey = blueKey;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
