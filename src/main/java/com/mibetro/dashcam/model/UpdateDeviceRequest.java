/*
 * Plain data holder that bundles a channel, a DBDevice, and sig, token, ts and uuid strings behind
 * getters and setters. It is not Parcelable and does no checking, so every field starts null until
 * set.
 */
package com.mibetro.dashcam.model;

public class UpdateDeviceRequest {
    /**
     * Boxed Long, so an unset channel stays null rather than zero.
     */
    private Long channel;
    private DBDevice device;
    private String sig;
    private String token;
    private String ts;
    private String uuid;

    public Long getChannel() {
        return channel;
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getSig() {
        return sig;
    }

    public String getToken() {
        return token;
    }

    public String getTs() {
        return ts;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
