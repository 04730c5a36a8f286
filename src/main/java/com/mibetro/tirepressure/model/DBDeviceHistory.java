package com.mibetro.tirepressure.model;

/**
 * One history page read from the device: its start time and the records of the page, kept until
 * they are uploaded.
 */
public class DBDeviceHistory {

    private Long id;
    private String deviceId;
    private Long startTs;
    private byte[] data;

    public DBDeviceHistory() {
    }

    public DBDeviceHistory(Long id, String deviceId, Long startTs, byte[] data) {
        this.id = id;
        this.deviceId = deviceId;
        this.startTs = startTs;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getStartTs() {
        return startTs;
    }

    public void setStartTs(Long startTs) {
        this.startTs = startTs;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
