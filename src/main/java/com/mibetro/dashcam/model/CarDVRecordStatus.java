package com.mibetro.dashcam.model;

/**
 * Camera.Preview.MJPEG.status.record and .mode of a v1 camera ("Recording"/"Standby", "Videomode"...).
 */
public class CarDVRecordStatus {

    private String status;
    private String mode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
