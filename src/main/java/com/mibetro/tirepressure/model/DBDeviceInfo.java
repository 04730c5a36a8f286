/*
 * Holds one device's stored readings: pressure and temperature for front and rear, four sensor id
 * strings and a firmware version string, keyed by device id. Every field is boxed or a String, so
 * any unset value reads as null.
 */
package com.mibetro.tirepressure.model;

public class DBDeviceInfo {
    private String deviceId;

    /**
     * Field names start with a capital, which is why the setters for these fields assign without
     * this.; a parameter renamed to match a field exactly would shadow it, and the assignment
     * would then write the parameter to itself.
     */
    private Integer FrontPressure;
    private Integer RearPressure;
    private Integer FrontTemperature;
    private Integer RearTemperature;
    private String LFSensorId;
    private String RFSensorId;
    private String LRSensorId;
    private String RRSensorId;
    private String FWversion;

    public DBDeviceInfo() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFWversion() {
        return FWversion;
    }

    public Integer getFrontPressure() {
        return FrontPressure;
    }

    public Integer getFrontTemperature() {
        return FrontTemperature;
    }

    public String getLFSensorId() {
        return LFSensorId;
    }

    public String getLRSensorId() {
        return LRSensorId;
    }

    public String getRFSensorId() {
        return RFSensorId;
    }

    public String getRRSensorId() {
        return RRSensorId;
    }

    public Integer getRearPressure() {
        return RearPressure;
    }

    public Integer getRearTemperature() {
        return RearTemperature;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    public void setFrontPressure(Integer frontPressure) {
        FrontPressure = frontPressure;
    }

    public void setFrontTemperature(Integer frontTemperature) {
        FrontTemperature = frontTemperature;
    }

    public void setLFSensorId(String LFSensorId) {
        this.LFSensorId = LFSensorId;
    }

    public void setLRSensorId(String LRSensorId) {
        this.LRSensorId = LRSensorId;
    }

    public void setRFSensorId(String RFSensorId) {
        this.RFSensorId = RFSensorId;
    }

    public void setRRSensorId(String RRSensorId) {
        this.RRSensorId = RRSensorId;
    }

    public void setRearPressure(Integer rearPressure) {
        RearPressure = rearPressure;
    }

    public void setRearTemperature(Integer rearTemperature) {
        RearTemperature = rearTemperature;
    }

    /**
     * Sets only the device id; readings, sensor ids and version stay null.
     */
    public DBDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Takes the ten values in field order. The four sensor ids and the version are consecutive
     * String arguments, so a swapped pair compiles and lands in the wrong field; the same holds
     * for the four Integer readings.
     */
    public DBDeviceInfo(String deviceId, Integer frontPressure, Integer rearPressure, Integer frontTemperature, Integer rearTemperature, String LFSensorId, String RFSensorId, String LRSensorId, String RRSensorId, String FWversion) {
        this.deviceId = deviceId;
        FrontPressure = frontPressure;
        RearPressure = rearPressure;
        FrontTemperature = frontTemperature;
        RearTemperature = rearTemperature;
        this.LFSensorId = LFSensorId;
        this.RFSensorId = RFSensorId;
        this.LRSensorId = LRSensorId;
        this.RRSensorId = RRSensorId;
        this.FWversion = FWversion;
    }
}
