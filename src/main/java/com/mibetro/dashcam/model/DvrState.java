package com.mibetro.dashcam.model;

/**
 * Status flags of a v2 camera, each "1" when on.
 */
public class DvrState {

    private String rec;
    private String parking;
    private String timelapse;
    private String edog;
    private String gps;
    private String adas_calib;

    public String getRec() {
        return rec;
    }

    public void setRec(String rec) {
        this.rec = rec;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getTimelapse() {
        return timelapse;
    }

    public void setTimelapse(String timelapse) {
        this.timelapse = timelapse;
    }

    public String getEdog() {
        return edog;
    }

    public void setEdog(String edog) {
        this.edog = edog;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getAdas_calib() {
        return adas_calib;
    }

    public void setAdas_calib(String adas_calib) {
        this.adas_calib = adas_calib;
    }
}
