package com.mibetro.midrive.app.model;

/**
 * The last trip of one device, as shown on the home card.
 */
public class DBLastTrip {

    private String deviceId;
    private String tripId;
    private Double tripScore;
    private Double tripDistance;
    private Long startTimestamp;
    private Long endTimestamp;
    private Short vechicleStatus;

    public DBLastTrip() {
    }

    public DBLastTrip(String deviceId) {
        this.deviceId = deviceId;
    }

    public DBLastTrip(String deviceId, String tripId, Double tripScore, Double tripDistance, Long startTimestamp, Long endTimestamp, Short vechicleStatus) {
        this.deviceId = deviceId;
        this.tripId = tripId;
        this.tripScore = tripScore;
        this.tripDistance = tripDistance;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.vechicleStatus = vechicleStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public Double getTripScore() {
        return tripScore;
    }

    public void setTripScore(Double tripScore) {
        this.tripScore = tripScore;
    }

    public Double getTripDistance() {
        return tripDistance;
    }

    public void setTripDistance(Double tripDistance) {
        this.tripDistance = tripDistance;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public Long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public Short getVechicleStatus() {
        return vechicleStatus;
    }

    public void setVechicleStatus(Short vechicleStatus) {
        this.vechicleStatus = vechicleStatus;
    }

}
