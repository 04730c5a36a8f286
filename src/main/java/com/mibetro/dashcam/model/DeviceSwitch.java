package com.mibetro.dashcam.model;

/**
 * Cloud switches of a device (/deviceSwitchApi/getDeviceSwitch).
 */
public class DeviceSwitch {

    private Boolean monitorVedioUpload;

    public Boolean getMonitorVedioUpload() {
        return monitorVedioUpload;
    }

    public void setMonitorVedioUpload(Boolean monitorVedioUpload) {
        this.monitorVedioUpload = monitorVedioUpload;
    }
}
