/*
 * Mutable coordinate pair whose toString joins latitude and longitude with a comma; for example,
 * 22.5 and 114.1 give "22.5,114.1".
 */
package com.mibetro.midrive.base.map.model;

public class LatLng2 {
    private double lat;
    private double lng;

    /**
     * Goes through the setters, so any subclass that overrides them has that code run during
     * construction.
     */
    public LatLng2(double lat, double lng) {
        setLat(lat);
        setLng(lng);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return lat + "," + lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
