/*
 * Holds one SIM card's record: its identifiers, type and status codes, auth status and remark,
 * customer data, the status, start and end of a base package and a wifi package, wifi usage
 * figures, record timestamps and an order number. It is a mutable bean of twenty-three
 * wrapper-typed fields with no logic, and DevicePatchSimFlow carries a list of these as simDatas.
 * Instances are made empty and filled through setters, created from an imsi alone, or filled in
 * one positional constructor call.
 */
package com.mibetro.smartmirror.model;

public class DBDevicePatchSimTrafficUsage {
    /**
     * imsi, msisdn and iccid are kept as Strings, which preserves any leading zeros that a numeric
     * type would drop.
     */
    private String imsi;
    /**
     * deviceId uses a lower-case d, unlike deviceID in DBDeviceDetail, so the bean property and
     * JSON key names differ between the two classes.
     */
    private String deviceId;
    private String msisdn;
    private String iccid;
    private Integer simType;
    private Integer status;
    private Integer authStatus;
    private String authRemark;
    private String identityCode;
    private String custName;
    /**
     * dateActivated is a Boolean with three states: true, false, and null when never set. Unboxing
     * it to a boolean while it is null throws NullPointerException.
     */
    private Boolean dateActivated;
    private Integer basePackageStatus;
    /**
     * Each package's start and end are separate Longs, and nothing checks that start precedes end.
     * A duration such as end 2000 minus start 500 giving 1500 is only meaningful once both are
     * non-null.
     */
    private Long basePackageStart;
    private Long basePackageEnd;
    private Integer wifiPackageStatus;
    private Long wifiPackageStart;
    private Long wifiPackageEnd;
    /**
     * wifiPackageTotal and wifiPackageUsed are independent, so the caller must compute the
     * remainder, for example 1000 total minus 250 used giving 750. The caller should also expect
     * used above total, or either value null.
     */
    private Long wifiPackageTotal;
    private Long wifiPackageUsed;
    private Long wifiPackageUpdateTime;
    private Long createTimeStamp;
    private Long updateTimeStamp;
    /**
     * order is an Integer, so anything sorting records by it must handle null entries.
     */
    private Integer order;

    /**
     * Leaves every field null, ready for setters or a JSON reader.
     */
    public DBDevicePatchSimTrafficUsage() {
    }

    public String getAuthRemark() {
        return authRemark;
    }

    public Integer getAuthStatus() {
        return authStatus;
    }

    public Long getBasePackageEnd() {
        return basePackageEnd;
    }

    public Long getBasePackageStart() {
        return basePackageStart;
    }

    public Integer getBasePackageStatus() {
        return basePackageStatus;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getCustName() {
        return custName;
    }

    public Boolean getDateActivated() {
        return dateActivated;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIccid() {
        return iccid;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getSimType() {
        return simType;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public Long getWifiPackageEnd() {
        return wifiPackageEnd;
    }

    public Long getWifiPackageStart() {
        return wifiPackageStart;
    }

    public Integer getWifiPackageStatus() {
        return wifiPackageStatus;
    }

    public Long getWifiPackageTotal() {
        return wifiPackageTotal;
    }

    public Long getWifiPackageUpdateTime() {
        return wifiPackageUpdateTime;
    }

    public Long getWifiPackageUsed() {
        return wifiPackageUsed;
    }

    public void setAuthRemark(String authRemark) {
        this.authRemark = authRemark;
    }

    public void setAuthStatus(Integer authStatus) {
        this.authStatus = authStatus;
    }

    public void setBasePackageEnd(Long basePackageEnd) {
        this.basePackageEnd = basePackageEnd;
    }

    public void setBasePackageStart(Long basePackageStart) {
        this.basePackageStart = basePackageStart;
    }

    public void setBasePackageStatus(Integer basePackageStatus) {
        this.basePackageStatus = basePackageStatus;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public void setDateActivated(Boolean dateActivated) {
        this.dateActivated = dateActivated;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setSimType(Integer simType) {
        this.simType = simType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setWifiPackageEnd(Long wifiPackageEnd) {
        this.wifiPackageEnd = wifiPackageEnd;
    }

    public void setWifiPackageStart(Long wifiPackageStart) {
        this.wifiPackageStart = wifiPackageStart;
    }

    public void setWifiPackageStatus(Integer wifiPackageStatus) {
        this.wifiPackageStatus = wifiPackageStatus;
    }

    public void setWifiPackageTotal(Long wifiPackageTotal) {
        this.wifiPackageTotal = wifiPackageTotal;
    }

    public void setWifiPackageUpdateTime(Long wifiPackageUpdateTime) {
        this.wifiPackageUpdateTime = wifiPackageUpdateTime;
    }

    public void setWifiPackageUsed(Long wifiPackageUsed) {
        this.wifiPackageUsed = wifiPackageUsed;
    }

    /**
     * Fills only imsi, and the remaining twenty-two fields stay null.
     */
    public DBDevicePatchSimTrafficUsage(String imsi) {
        this.imsi = imsi;
    }

    /**
     * Parameters run in field declaration order. The seven consecutive Longs from wifiPackageStart
     * to updateTimeStamp make a positional mix-up easy: it compiles and stores values in the wrong
     * fields. Keep this list in step with the fields.
     */
    public DBDevicePatchSimTrafficUsage(String imsi, String deviceId, String msisdn, String iccid, Integer simType, Integer status, Integer authStatus, String authRemark, String identityCode, String custName, Boolean dateActivated, Integer basePackageStatus, Long basePackageStart, Long basePackageEnd, Integer wifiPackageStatus, Long wifiPackageStart, Long wifiPackageEnd, Long wifiPackageTotal, Long wifiPackageUsed, Long wifiPackageUpdateTime, Long createTimeStamp, Long updateTimeStamp, Integer order) {
        this.imsi = imsi;
        this.deviceId = deviceId;
        this.msisdn = msisdn;
        this.iccid = iccid;
        this.simType = simType;
        this.status = status;
        this.authStatus = authStatus;
        this.authRemark = authRemark;
        this.identityCode = identityCode;
        this.custName = custName;
        this.dateActivated = dateActivated;
        this.basePackageStatus = basePackageStatus;
        this.basePackageStart = basePackageStart;
        this.basePackageEnd = basePackageEnd;
        this.wifiPackageStatus = wifiPackageStatus;
        this.wifiPackageStart = wifiPackageStart;
        this.wifiPackageEnd = wifiPackageEnd;
        this.wifiPackageTotal = wifiPackageTotal;
        this.wifiPackageUsed = wifiPackageUsed;
        this.wifiPackageUpdateTime = wifiPackageUpdateTime;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
        this.order = order;
    }
}
