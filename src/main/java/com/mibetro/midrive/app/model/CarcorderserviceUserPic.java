/*
 * Mutable data holder for one picture record: the device and car it came from, the owning user,
 * the picture URL and type, capture time and coordinates, and a storage key with a sync flag. Each
 * field is a boxed number or a String, so any of them is null until set. Getters return what was
 * stored, and setters assign without checks or derived state.
 */
package com.mibetro.midrive.app.model;

public class CarcorderserviceUserPic {

    private Long id;
    private String deviceID;
    /**
     * Short code whose values, like those of picType, are defined outside this class.
     */
    private Short deviceType;
    private Long carId;
    private Long userID;
    private String userName;
    private String picUrl;
    private Short picType;
    /**
     * Boxed Long, so an unset capture time reads as null rather than zero.
     */
    private Long picTime;
    /**
     * Coordinates are stored as Strings, so callers must parse them before numeric use. A null or
     * non-numeric value passes through unchanged.
     */
    private String coordinatesLat;
    private String coordinatesLng;
    /**
     * Sync state held as a Short code rather than a boolean, kept beside the storage key in
     * qiniuKey.
     */
    private Short qiniuSychronized;
    private Long createTimeStamp;
    private String qiniuKey;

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

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Short getPicType() {
        return picType;
    }

    public void setPicType(Short picType) {
        this.picType = picType;
    }

    public Long getPicTime() {
        return picTime;
    }

    public void setPicTime(Long picTime) {
        this.picTime = picTime;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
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

    public String getQiniuKey() {
        return qiniuKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }
}
