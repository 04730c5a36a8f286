/*
 * Records three on/off notification settings for one device id, as a plain bean with no logic.
 */
package com.mibetro.electricscooter.model;

public class NotifySwitch {
    /**
     * Boxed Boolean flags can be null as well as true or false, so code that unboxes them directly
     * throws when a setting was never filled in.
     */
    private Boolean cloudGpsNotify;
    private Boolean deviceEventNotify;
    private String deviceId;
    private Boolean outOfNetworkNotify;

    public Boolean getCloudGpsNotify() {
        return cloudGpsNotify;
    }

    public Boolean getDeviceEventNotify() {
        return deviceEventNotify;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Boolean getOutOfNetworkNotify() {
        return outOfNetworkNotify;
    }

    public void setCloudGpsNotify(Boolean cloudGpsNotify) {
        this.cloudGpsNotify = cloudGpsNotify;
    }

    public void setDeviceEventNotify(Boolean deviceEventNotify) {
        this.deviceEventNotify = deviceEventNotify;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOutOfNetworkNotify(Boolean outOfNetworkNotify) {
        this.outOfNetworkNotify = outOfNetworkNotify;
    }
}
