package com.mibetro.electricscooter.model;

/**
 * One point of a trip's track: [lon, lat, ts, speed] as the cloud sends it.
 */
public class TrackPoint {
    private Double lon;
    private Double lat;
    private Long ts;
    private Double speed;

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }
}
