/*
 * Serializable track point holding a coordinate plus speed, distance, timestamp and string tags;
 * lists of these feed MapView2 path drawing and zooming. Points come either from Builder, which
 * requires the coordinate and lets the rest default to zero or null, or from the public
 * no-argument constructor, which gives an all-default point to be filled by setters.
 */
package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

public class WheelPathPoint implements Serializable {

    private double wgLat;
    private double wgLon;
    private float speed;
    private double distance;
    private long timestamp;
    private String path;
    private String mark;
    private String startPoint;

    /**
     * Private, so the only way to build from a Builder is build(). The constructor copies every
     * builder field once, so later builder changes do not affect points already built.
     */
    private WheelPathPoint(Builder builder) {
        wgLat = builder.wgLat;
        wgLon = builder.wgLon;
        speed = builder.speed;
        distance = builder.distance;
        timestamp = builder.timestamp;
        path = builder.path;
        mark = builder.mark;
        startPoint = builder.startPoint;
    }

    public WheelPathPoint() {
    }

    public static class Builder {
        private double wgLat;
        private double wgLon;
        private float speed;
        private double distance;
        private long timestamp;
        private String path;
        private String mark;
        private String startPoint;

        /**
         * The coordinate is required here, while each with-method is optional and returns the same
         * builder for chaining, for example new Builder(31.2, 121.5).withSpeed(12f).build().
         */
        public Builder(double wgLat, double wgLon) {
            this.wgLat = wgLat;
            this.wgLon = wgLon;
        }

        public Builder withSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder withPath(String path) {
            this.path = path;
            return this;
        }

        public Builder withStartPoint(String startPoint) {
            this.startPoint = startPoint;
            return this;
        }

        public Builder withDistance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder withMark(String mark) {
            this.mark = mark;
            return this;
        }

        public WheelPathPoint build() {
            return new WheelPathPoint(this);
        }
    }

    /**
     * Overwrites this point's coordinate in place and returns the same object rather than a copy,
     * so every list that shares the point sees the change.
     */
    public WheelPathPoint changeLatLng(double midLat, double midLng) {
        wgLat = midLat;
        wgLon = midLng;
        return this;
    }

    public double getDistance() {
        return distance;
    }

    public String getMark() {
        return mark;
    }

    public String getPath() {
        return path;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * startPoint has no setter, so it can only be set through the Builder.
     */
    public String getStartPoint() {
        return startPoint;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWgLat(double wgLat) {
        this.wgLat = wgLat;
    }

    public void setWgLon(double wgLon) {
        this.wgLon = wgLon;
    }

    @Override
    public String toString() {
        // Prints only the coordinate, for example "31.2,121.5", leaving out speed, time and tags.
        return wgLat + "," + wgLon;
    }
}
