package com.mibetro.midrive.app.model;

/**
 * One general position row tied to a user and a device. The position type is a Short compared by
 * value.
 */
public class DBGeneralposition {

    /**
     * 位置记录 Id
     */
    private Long id;

    /**
     * 绑定人Id
     */
    private Long userID;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 设备ID
     */
    private String deviceID;

    /**
     * 位置类型
     */
    private Short positionType;

    /**
     * 地点纬度
     */
    private String coordinatesLat;

    /**
     * 地点经度
     */
    private String coordinatesLng;

    /**
     * 地点POI
     */
    private String coordinatesPoi;

    /**
     * 地点地址文本
     */
    private String address;

    /**
     * 创建时间
     */
    private Long createTimeStamp;

    /**
     * 更新时间
     */
    private Long updateTimeStamp;

    /**
     * Latitude comes before longitude, the reverse of DBDeviceSecurityInfo. Both are Strings, as
     * are the POI and the address, so a swap compiles.
     */
    public DBGeneralposition(Long id, Long userID, String userName, String deviceID,
            Short positionType, String coordinatesLat, String coordinatesLng,
            String coordinatesPoi, String address, Long createTimeStamp,
            Long updateTimeStamp) {
        this.id = id;
        this.userID = userID;
        this.userName = userName;
        this.deviceID = deviceID;
        this.positionType = positionType;
        this.coordinatesLat = coordinatesLat;
        this.coordinatesLng = coordinatesLng;
        this.coordinatesPoi = coordinatesPoi;
        this.address = address;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
    }

    public DBGeneralposition() {
    }

    public String getAddress() {
        return this.address;
    }

    public String getCoordinatesLat() {
        return this.coordinatesLat;
    }

    public String getCoordinatesLng() {
        return this.coordinatesLng;
    }

    public String getCoordinatesPoi() {
        return this.coordinatesPoi;
    }

    public Long getCreateTimeStamp() {
        return this.createTimeStamp;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public Long getId() {
        return this.id;
    }

    public Short getPositionType() {
        return this.positionType;
    }

    public Long getUpdateTimeStamp() {
        return this.updateTimeStamp;
    }

    public Long getUserID() {
        return this.userID;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setCoordinatesPoi(String coordinatesPoi) {
        this.coordinatesPoi = coordinatesPoi;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPositionType(Short positionType) {
        this.positionType = positionType;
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

    /**
     * Unlike the other one-argument constructors here, this one sets the Long row id and not the
     * device ID. The device, user and coordinates stay null.
     */
    public DBGeneralposition(Long id) {
        this.id = id;
    }
}
