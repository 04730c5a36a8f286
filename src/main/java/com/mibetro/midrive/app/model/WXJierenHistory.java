package com.mibetro.midrive.app.model;

/**
 * Plain data holder. Every field is boxed, so each one stays null until its setter runs. The
 * setters do no validation.
 */
public class WXJierenHistory {

    private Long id;
    private Long userID;
    private Short type;
    private String address;
    private String sessionID;
    private String wechatOpenID;
    private String wechatNickName;
    private String userName;
    private String userPicUrl;
    /**
     * Destination coordinates are kept as strings and never parsed here. A caller that needs
     * numbers must handle null and malformed text.
     */
    private String destCoordinatesLat;
    private String destCoordinatesLng;
    private String destCoordinatesPoi;
    private Long routeID;
    private Short status;
    private Short mapType;
    /**
     * Timestamps are boxed Longs, so a caller that unboxes one must handle null.
     */
    private Long createTimeStamp;
    private Long updateTimeStamp;
    private String deviceID;

    public String getAddress() {
        return address;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getDestCoordinatesLat() {
        return destCoordinatesLat;
    }

    public String getDestCoordinatesLng() {
        return destCoordinatesLng;
    }

    public String getDestCoordinatesPoi() {
        return destCoordinatesPoi;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public Long getId() {
        return id;
    }

    public Short getMapType() {
        return mapType;
    }

    public Long getRouteID() {
        return routeID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public Short getStatus() {
        return status;
    }

    public Short getType() {
        return type;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public Long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public String getWechatNickName() {
        return wechatNickName;
    }

    public String getWechatOpenID() {
        return wechatOpenID;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDestCoordinatesLat(String destCoordinatesLat) {
        this.destCoordinatesLat = destCoordinatesLat;
    }

    public void setDestCoordinatesLng(String destCoordinatesLng) {
        this.destCoordinatesLng = destCoordinatesLng;
    }

    public void setDestCoordinatesPoi(String destCoordinatesPoi) {
        this.destCoordinatesPoi = destCoordinatesPoi;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMapType(Short mapType) {
        this.mapType = mapType;
    }

    public void setRouteID(Long routeID) {
        this.routeID = routeID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public void setWechatNickName(String wechatNickName) {
        this.wechatNickName = wechatNickName;
    }

    public void setWechatOpenID(String wechatOpenID) {
        this.wechatOpenID = wechatOpenID;
    }

    /**
     * Only id, userID, deviceID and status go into the string. Names, WeChat ids, the address, the
     * picture URL and the coordinates are left out.
     */
    @Override
    public String toString () {
        // A null field appears as the text "null" because string concatenation is used.
        StringBuffer s = new StringBuffer();
        s.append("WXJierenHistory::{");
        s.append("id=" + id + ",");
        s.append("userID=" + userID + ",");
        s.append("deviceID=" + deviceID + ",");
        s.append("status=" + status);
        s.append("}");
        return s.toString();
    }
}
