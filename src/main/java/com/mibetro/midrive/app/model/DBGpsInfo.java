/*
 * Stores the summary of one recorded trip as boxed values. These cover start and end time, average
 * and maximum speed, distance and a duration string. They also cover a path string with its
 * pathVersion, the owning userId, the source device fields and an upload flag. Every field is an
 * object type, so any field never set stays null. Unboxing a null getter result into a primitive
 * throws NullPointerException.
 */
package com.mibetro.midrive.app.model;

public class DBGpsInfo {

    private Long startTime;
    private Double avgSpeed;
    private Double maxSpeed;
    private Long endTime;
    private Long userId;
    /**
     * Held as a String, unlike the Long start and end times. Nothing here computes it from them,
     * so callers must set it themselves.
     */
    private String duration;
    private Double distance;
    private String path;
    private String deviceId;
    private Long deviceChannel;
    private Integer deviceModule;
    private Integer deviceType;
    /**
     * Boolean rather than boolean, so it can be null when never set, as well as true or false.
     */
    private Boolean upload;
    private String pathVersion;

    public DBGpsInfo() {
    }

    public Double getAvgSpeed() {
        return this.avgSpeed;
    }

    public Long getDeviceChannel() {
        return this.deviceChannel;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Integer getDeviceModule() {
        return this.deviceModule;
    }

    public Integer getDeviceType() {
        return this.deviceType;
    }

    public Double getDistance() {
        return this.distance;
    }

    public String getDuration() {
        return this.duration;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public Double getMaxSpeed() {
        return this.maxSpeed;
    }

    public String getPath() {
        return this.path;
    }

    public String getPathVersion() {
        return this.pathVersion;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public Boolean getUpload() {
        return this.upload;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathVersion(String pathVersion) {
        this.pathVersion = pathVersion;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setUpload(Boolean upload) {
        this.upload = upload;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Sets only path; every other field stays null.
     */
    public DBGpsInfo(String path) {
        this.path = path;
    }

    /**
     * All fourteen values are positional and several share a type. startTime, endTime, userId and
     * deviceChannel are Long, and avgSpeed, maxSpeed and distance are Double. Swapping two of the
     * same type compiles and silently stores them in the wrong fields, so keep callers in step
     * with this order.
     */
    public DBGpsInfo(Long startTime, Double avgSpeed, Double maxSpeed, Long endTime, Long userId, String duration, Double distance, String path, String deviceId, Long deviceChannel, Integer deviceModule, Integer deviceType, Boolean upload, String pathVersion) {
        this.startTime = startTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.endTime = endTime;
        this.userId = userId;
        this.duration = duration;
        this.distance = distance;
        this.path = path;
        this.deviceId = deviceId;
        this.deviceChannel = deviceChannel;
        this.deviceModule = deviceModule;
        this.deviceType = deviceType;
        this.upload = upload;
        this.pathVersion = pathVersion;
    }
}
