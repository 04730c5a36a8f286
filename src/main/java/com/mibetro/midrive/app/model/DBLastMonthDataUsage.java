package com.mibetro.midrive.app.model;

/**
 * Last month's data usage of one device's SIM.
 */
public class DBLastMonthDataUsage {

    private Long id;
    private String imsi;
    private String msisdn;
    private String iccid;
    private String deviceId;
    private Integer year;
    private Integer month;
    private Long total;
    private Long used;
    private Long createTimeStamp;
    private Long updateTimeStamp;

    public DBLastMonthDataUsage() {
    }

    public DBLastMonthDataUsage(String deviceId) {
        this.deviceId = deviceId;
    }

    public DBLastMonthDataUsage(Long id, String imsi, String msisdn, String iccid, String deviceId, Integer year, Integer month, Long total, Long used, Long createTimeStamp, Long updateTimeStamp) {
        this.id = id;
        this.imsi = imsi;
        this.msisdn = msisdn;
        this.iccid = iccid;
        this.deviceId = deviceId;
        this.year = year;
        this.month = month;
        this.total = total;
        this.used = used;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getUsed() {
        return used;
    }

    public void setUsed(Long used) {
        this.used = used;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

}
