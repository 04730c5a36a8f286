/*
 * Holds five space figures as strings, each null until its setter runs; nothing parses them, so
 * units and format are whatever the caller stores, and totalSpace is not derived from the other
 * four.
 */
package com.mibetro.dashcam.model;

public class SDSpace {

    private String eventSpace;
    private String normalSpace;
    private String parkSpace;
    private String photoSpace;
    private String totalSpace;

    public String getEventSpace() {
        return eventSpace;
    }

    public String getNormalSpace() {
        return normalSpace;
    }

    public String getParkSpace() {
        return parkSpace;
    }

    public String getPhotoSpace() {
        return photoSpace;
    }

    public String getTotalSpace() {
        return totalSpace;
    }

    public void setEventSpace(String eventSpace) {
        this.eventSpace = eventSpace;
    }

    public void setNormalSpace(String normalSpace) {
        this.normalSpace = normalSpace;
    }

    public void setParkSpace(String parkSpace) {
        this.parkSpace = parkSpace;
    }

    public void setPhotoSpace(String photoSpace) {
        this.photoSpace = photoSpace;
    }

    /**
     * Stored unchanged; setting the other four values does not update this one.
     */
    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }
}
