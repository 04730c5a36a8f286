package com.mibetro.smartmirror.model;

/**
 * Data usage of one SIM in a device, as the cloud reports it; order is the position in that report.
 */
public class DBDeviceSimTrafficUsage {

    private String imsi;
    private String deviceId;
    private Long total;
    private Long used;
    private Integer order;

    public DBDeviceSimTrafficUsage() {
    }

    public DBDeviceSimTrafficUsage(String imsi) {
        this.imsi = imsi;
    }

    public DBDeviceSimTrafficUsage(String imsi, String deviceId, Long total, Long used, Integer order) {
        this.imsi = imsi;
        this.deviceId = deviceId;
        this.total = total;
        this.used = used;
        this.order = order;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

}
