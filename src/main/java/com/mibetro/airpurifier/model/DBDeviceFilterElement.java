/*
 * Stores one filter-element record keyed by a Long id and linked to a device by deviceId. It also
 * holds a filter type, a last-update time, silent, standard and speed time counters, and a Double
 * airCache. Instances are built empty, from an id alone, or from every field, and are then read
 * and changed through plain accessors.
 */
package com.mibetro.airpurifier.model;

public class DBDeviceFilterElement {

    private Long id;
    private String deviceId;
    private Integer filterType;
    private Long lastUpdateTime;
    private Integer silentTime;
    private Integer standardTime;
    private Integer speedTime;
    /**
     * A Double, so getAirCache returns null until it is set, and unboxing it then throws
     * NullPointerException.
     */
    private Double airCache;

    /**
     * Leaves every field null, id included.
     */
    public DBDeviceFilterElement() {
    }

    /**
     * Sets only id; deviceId, filterType and the counters remain null.
     */
    public DBDeviceFilterElement(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field declaration order, and the three Integer counters sit side by
     * side as silent, standard and speed, so swapping two of them compiles without error.
     */
    public DBDeviceFilterElement(Long id, String deviceId, Integer filterType, Long lastUpdateTime, Integer silentTime, Integer standardTime, Integer speedTime, Double airCache) {
        this.id = id;
        this.deviceId = deviceId;
        this.filterType = filterType;
        this.lastUpdateTime = lastUpdateTime;
        this.silentTime = silentTime;
        this.standardTime = standardTime;
        this.speedTime = speedTime;
        this.airCache = airCache;
    }
    public Double getAirCache() {
        return this.airCache;
    }
    public String getDeviceId() {
        return this.deviceId;
    }
    public Integer getFilterType() {
        return this.filterType;
    }
    public Long getId() {
        return this.id;
    }
    public Long getLastUpdateTime() {
        return this.lastUpdateTime;
    }
    public Integer getSilentTime() {
        return this.silentTime;
    }
    public Integer getSpeedTime() {
        return this.speedTime;
    }
    public Integer getStandardTime() {
        return this.standardTime;
    }
    public void setAirCache(Double airCache) {
        this.airCache = airCache;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
    public void setSilentTime(Integer silentTime) {
        this.silentTime = silentTime;
    }
    public void setSpeedTime(Integer speedTime) {
        this.speedTime = speedTime;
    }
    public void setStandardTime(Integer standardTime) {
        this.standardTime = standardTime;
    }

}
