/*
 * Groups a list of track points with two counters, total and size, as a plain bean.
 */
package com.mibetro.electricscooter.model;

import java.util.List;

public class TrackPointList {
    List<TrackPoint> points;
    /**
     * Plain ints default to 0, and nothing ties either one to points.size(); they hold only what a
     * setter put there.
     */
    int total;
    int size;

    public List<TrackPoint> getPoints() {
        return points;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setPoints(List<TrackPoint> points) {
        this.points = points;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
