/*
 * Holds one trip record for a device as a plain bean: a device id, a trip id, a distance and a
 * start and end timestamp. Every field is a boxed type, so any value not passed to a constructor
 * or setter stays null rather than zero.
 */
package com.mibetro.electricscooter.model;

public class DBLastTrip {
    private String deviceId;
    private String tripId;
    private Double tripDistance;
    private Long startTimestamp;
    private Long endTimestamp;

    /**
     * Leaves every field null; the setters fill them in afterwards.
     */
    public DBLastTrip() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getEndTimestamp() {
        return endTimestamp;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public Double getTripDistance() {
        return tripDistance;
    }

    public String getTripId() {
        return tripId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setTripDistance(Double tripDistance) {
        this.tripDistance = tripDistance;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * Sets only the device id, leaving the trip id, distance and both timestamps null.
     */
    public DBLastTrip(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Copies all five values as given, with no check on null or on the order of the two
     * timestamps.
     */
    public DBLastTrip(String deviceId, String tripId, Double tripDistance, Long startTimestamp,Long endTimestamp) {

        this.deviceId = deviceId;
        this.tripId = tripId;
        this.tripDistance = tripDistance;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }
}
