/*
 * Vehicle security snapshot holding the position, the lock and anti-loss flags and a
 * running-status code, all with plain accessors. Every field uses a wrapper type, so any of them
 * can be null when a message omits it.
 */
package com.mibetro.electricscooter.socket.model;

/**
 * Description: 车辆安防信息
 */
public class WebSocketNotifySecurityInfo {

    /**
     * 位置纬度
     */
    private String coordinatesLat;
    /**
     * 位置经度
     */
    private String coordinatesLng;
    /**
     * 上锁状态
     */
    private Boolean lock;
    /**
     * 防丢状态
     */
    private Boolean lost;
    /**
     * 当前运行状态
     */
    private Integer status;

    /**
     * Coordinates are Strings, so any numeric use, such as placing a map marker, needs the caller
     * to parse them.
     */
    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    /**
     * Returns a Boolean that may be null; unboxing it straight into a boolean throws
     * NullPointerException when the value was never set.
     */
    public Boolean getLock() {
        return lock;
    }

    public Boolean getLost() {
        return lost;
    }

    /**
     * Integer status code; its values are not defined in this class.
     */
    public Integer getStatus() {
        return status;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public void setLost(Boolean lost) {
        this.lost = lost;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
