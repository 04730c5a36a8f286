package com.mibetro.dashcam.model;

/**
 * The clip a 4G wake-up recorded: its path on the camera.
 */
public class WakeupVideo {

    private String filepath;

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
