/*
 * Mutable data holder for one recorded video: device, car and owner identifiers, the video and
 * cover image URLs, a video type code, start and end times with coordinates for each end, and a
 * storage key with a sync flag. Every field is a boxed number or a String, so each is null until
 * set. Accessors only read and assign, with no checks and no derived values.
 */
package com.mibetro.midrive.app.model;

public class CarcorderserviceUserVideo {

    private Long id;
    private String deviceID;
    private Long userID;
    /**
     * Short type code whose allowed values are set outside this class, as are those of videoType.
     */
    private Short deviceType;
    private Long carId;
    private String userName;
    private String videoUrl;
    /**
     * Kept apart from videoUrl, so the cover link can be present or null independently of the
     * video link.
     */
    private String coverUrl;
    private Short videoType;
    /**
     * Start and end each pair a Long time with a lat/lng String pair. Nothing here checks that
     * endTime follows startTime or that both ends are filled.
     */
    private Long startTime;
    /**
     * Coordinates are Strings, so callers must parse them before any distance or map use.
     */
    private String startCoordinatesLat;
    private String startCoordinatesLng;
    private Long endTime;
    private String endCoordinatesLat;
    private String endCoordinatesLng;
    private String qiniuKey;
    /**
     * Sync state is a Short code, not a boolean, and sits beside qiniuKey, the storage key.
     */
    private Short qiniuSychronized;
    private Long createTimeStamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Short deviceType) {
        this.deviceType = deviceType;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Short getVideoType() {
        return videoType;
    }

    public void setVideoType(Short videoType) {
        this.videoType = videoType;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getStartCoordinatesLat() {
        return startCoordinatesLat;
    }

    public void setStartCoordinatesLat(String startCoordinatesLat) {
        this.startCoordinatesLat = startCoordinatesLat;
    }

    public String getStartCoordinatesLng() {
        return startCoordinatesLng;
    }

    public void setStartCoordinatesLng(String startCoordinatesLng) {
        this.startCoordinatesLng = startCoordinatesLng;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getEndCoordinatesLat() {
        return endCoordinatesLat;
    }

    public void setEndCoordinatesLat(String endCoordinatesLat) {
        this.endCoordinatesLat = endCoordinatesLat;
    }

    public String getEndCoordinatesLng() {
        return endCoordinatesLng;
    }

    public void setEndCoordinatesLng(String endCoordinatesLng) {
        this.endCoordinatesLng = endCoordinatesLng;
    }

    public String getQiniuKey() {
        return qiniuKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public Short getQiniuSychronized() {
        return qiniuSychronized;
    }

    public void setQiniuSychronized(Short qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }
}
