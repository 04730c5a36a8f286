/*
 * Holds a trip's detailed track: a list of TrackPoint samples, each with latitude, longitude,
 * speed and timestamp, plus a max speed, a storage config type and total and size counts. The
 * fields are package-private, so code in this package can bypass the setters.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

public class TripDetailsBean {

    String storageConfigType;
    /**
     * The trip's max speed is a String, while each point's speed is a Float, so comparing them
     * needs a parse.
     */
    String maxSpeed;
    int total;
    int size;
    List<TrackPoint> points;

    public static class TrackPoint {

        /**
         * Every TrackPoint field is boxed, so a point missing a value yields null, which must be
         * checked before arithmetic.
         */
        Double lat;
        Double lon;
        Float speed;
        Long ts;

        public Double getLat() {
            return lat;
        }

        public Double getLon() {
            return lon;
        }

        public Float getSpeed() {
            return speed;
        }

        public Long getTs() {
            return ts;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public void setLon(Double lon) {
            this.lon = lon;
        }

        public void setSpeed(Float speed) {
            this.speed = speed;
        }

        public void setTs(Long ts) {
            this.ts = ts;
        }
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public List<TrackPoint> getPoints() {
        return points;
    }

    public int getSize() {
        return size;
    }

    public String getStorageConfigType() {
        return storageConfigType;
    }

    public int getTotal() {
        return total;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPoints(List<TrackPoint> points) {
        this.points = points;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStorageConfigType(String storageConfigType) {
        this.storageConfigType = storageConfigType;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
