/*
 * Holds per-device status keyed by deviceId: work mode, switch status, PM status and reading, a
 * Long filterId and a firmware version string. Like the other records here, it has empty, id-only
 * and all-field constructors plus plain accessors with no validation.
 */
package com.mibetro.airpurifier.model;

public class DBDeviceInfo {

    private String deviceId;
    private Integer workMode;
    private Integer switchStatus;
    private Integer pmStatus;
    private Integer pm25;
    private Long filterId;
    /**
     * The accessor names keep this exact spelling, getFWversion and setFWversion, so callers must
     * use it as written.
     */
    private String FWversion;


    public DBDeviceInfo() {
    }

    /**
     * Sets only deviceId; every status field stays null.
     */
    public DBDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Arguments follow the field order; workMode, switchStatus, pmStatus and pm25 are four
     * Integers in a row, so a call with them out of order still compiles.
     */
    public DBDeviceInfo(String deviceId, Integer workMode, Integer switchStatus, Integer pmStatus,
            Integer pm25, Long filterId, String FWversion) {
        this.deviceId = deviceId;
        this.workMode = workMode;
        this.switchStatus = switchStatus;
        this.pmStatus = pmStatus;
        this.pm25 = pm25;
        this.filterId = filterId;
        this.FWversion = FWversion;
    }
    public String getDeviceId() {
        return this.deviceId;
    }
    public String getFWversion() {
        return this.FWversion;
    }
    public Long getFilterId() {
        return this.filterId;
    }
    public Integer getPm25() {
        return this.pm25;
    }
    public Integer getPmStatus() {
        return this.pmStatus;
    }
    public Integer getSwitchStatus() {
        return this.switchStatus;
    }
    public Integer getWorkMode() {
        return this.workMode;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }
    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }
    public void setPm25(Integer pm25) {
        this.pm25 = pm25;
    }
    public void setPmStatus(Integer pmStatus) {
        this.pmStatus = pmStatus;
    }
    public void setSwitchStatus(Integer switchStatus) {
        this.switchStatus = switchStatus;
    }
    public void setWorkMode(Integer workMode) {
        this.workMode = workMode;
    }

}
