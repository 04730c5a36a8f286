/*
 * Holds one device's last position, parking photo link and status values, together with the time
 * of the last status update. Fields are wrappers or Strings with plain accessors. The constructors
 * build an empty object, one with only deviceId, or one with all ten values.
 */
package com.mibetro.electricscooter.model;

public class DBDeviceSecurityInfo {

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 坐标经度
     */
    private String coordinatesLng;
    /**
     * 坐标纬度
     */
    private String coordinatesLat;

    /**
     * 停车照片URL
     */
    private String parkPicUrl;

    /**
     * 在线状态
     */
    private Boolean online;

    /**
     * 车被盗状态
     */
    private Boolean lost;

    /**
     * 车辆状态
     */
    private Integer status;

    /**
     * 车锁状态
     */
    private Boolean lock;

    /**
     * 电源状态
     */
    private Boolean power;

    /**
     * 状态最后更新时间
     */
    private Long lastStatusUpdateTime;

    /**
     * Takes coordinatesLng before coordinatesLat, the reverse of the DBCollectionposition and
     * DBGeneralposition constructors. Passing latitude first stores the two values swapped, with
     * no compile error.
     */
    public DBDeviceSecurityInfo(String deviceId, String coordinatesLng,
            String coordinatesLat, String parkPicUrl, Boolean online, Boolean lost,
            Integer status, Boolean lock, Boolean power, Long lastStatusUpdateTime) {
        this.deviceId = deviceId;
        this.coordinatesLng = coordinatesLng;
        this.coordinatesLat = coordinatesLat;
        this.parkPicUrl = parkPicUrl;
        this.online = online;
        this.lost = lost;
        this.status = status;
        this.lock = lock;
        this.power = power;
        this.lastStatusUpdateTime = lastStatusUpdateTime;
    }

    /**
     * Leaves every field null.
     */
    public DBDeviceSecurityInfo() {
    }

    public String getCoordinatesLat() {
        return this.coordinatesLat;
    }

    public String getCoordinatesLng() {
        return this.coordinatesLng;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Long getLastStatusUpdateTime() {
        return this.lastStatusUpdateTime;
    }

    /**
     * Each Boolean here (lock, lost, online, power) can be true, false or null. Unboxing a null
     * one in a condition throws NullPointerException.
     */
    public Boolean getLock() {
        return this.lock;
    }

    public Boolean getLost() {
        return this.lost;
    }

    public Boolean getOnline() {
        return this.online;
    }

    public String getParkPicUrl() {
        return this.parkPicUrl;
    }

    public Boolean getPower() {
        return this.power;
    }

    /**
     * Returns whatever Integer was stored; this class enforces no set of allowed status values.
     */
    public Integer getStatus() {
        return this.status;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastStatusUpdateTime(Long lastStatusUpdateTime) {
        this.lastStatusUpdateTime = lastStatusUpdateTime;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public void setLost(Boolean lost) {
        this.lost = lost;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setParkPicUrl(String parkPicUrl) {
        this.parkPicUrl = parkPicUrl;
    }

    public void setPower(Boolean power) {
        this.power = power;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Sets only deviceId; position, flags and update time stay null.
     */
    public DBDeviceSecurityInfo(String deviceId) {
        this.deviceId = deviceId;
    }
}
