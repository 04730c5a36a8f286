package com.mibetro.electricscooter.socket.model;

/**
 * Task 100011: the destination sent to the scooter.
 */
public class SendPoiSocketTaskInfo extends WebSocketTaskInfo {
    private String poi;
    private String address;
    private String lng;
    private String lat;
    private long triggerTs;

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public long getTriggerTs() {
        return triggerTs;
    }

    public void setTriggerTs(long triggerTs) {
        this.triggerTs = triggerTs;
    }
}
