package com.mibetro.dashcam.model;

/**
 * The camera log archive: its path on the camera.
 */
public class LogFileBean {

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
