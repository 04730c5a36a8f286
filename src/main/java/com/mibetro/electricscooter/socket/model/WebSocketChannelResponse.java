/*
 * Generic envelope for a socket message: a device id, a Long timestamp, an Integer type and the
 * payload kept as a raw String in obj. Unlike WebSocketTaskContent, obj is not parsed here, so any
 * decoding of it happens outside this class.
 */
package com.mibetro.electricscooter.socket.model;

public class WebSocketChannelResponse {

    private String deviceId;
    private String obj;
    private Long ts;
    private Integer type;

    public String getDeviceId() {
        return deviceId;
    }

    public String getObj() {
        return obj;
    }

    public Long getTs() {
        return ts;
    }

    public Integer getType() {
        return type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
