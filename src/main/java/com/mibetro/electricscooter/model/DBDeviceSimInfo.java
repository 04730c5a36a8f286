/*
 * Holds an IMSI string and a SIM type number for one device ID. Constructors take all three
 * values, only the ID, or none, and unset fields stay null.
 */
package com.mibetro.electricscooter.model;

public class DBDeviceSimInfo {

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * imsi
     */
    private String imsi;

    /**
     * SIM卡类型
     */
    private Integer simType;

    public DBDeviceSimInfo(String deviceId, String imsi, Integer simType) {
        this.deviceId = deviceId;
        this.imsi = imsi;
        this.simType = simType;
    }

    public DBDeviceSimInfo() {
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getImsi() {
        return this.imsi;
    }

    public Integer getSimType() {
        return this.simType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * Stores any Integer or null; this class does not limit which simType values are allowed.
     */
    public void setSimType(Integer simType) {
        this.simType = simType;
    }

    public DBDeviceSimInfo(String deviceId) {
        this.deviceId = deviceId;
    }
}
