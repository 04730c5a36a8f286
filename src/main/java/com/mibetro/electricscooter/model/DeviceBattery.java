/*
 * Holds a snapshot of one device's battery status as a plain bean with a getter and setter for
 * each field. Charge levels, counters, a score, a status, a temperature and a range sit beside a
 * last report timestamp and an online flag. All fields are boxed, so a value that was never set
 * reads back as null, and code that unboxes them must allow for that.
 */
package com.mibetro.electricscooter.model;

public class DeviceBattery {
    private String deviceId;
    private String batteryNumber;
    private Integer controlBatterySoc;
    private Integer costByToday;
    /**
     * Boxed Long timestamp of the last report; null when none was recorded.
     */
    private Long lastReportTimeStamp;
    private Integer status;
    private Integer score;
    private Integer soc;
    private Integer loopCount;
    /**
     * A Float, unlike the other numeric readings here, which are all Integer.
     */
    private Float range;
    private Integer temperature;
    /**
     * Boolean rather than boolean, so null can stand for an unknown state, distinct from false.
     */
    private Boolean online;

    public String getBatteryNumber() {
        return batteryNumber;
    }

    public Integer getControlBatterySoc() {
        return controlBatterySoc;
    }

    public Integer getCostByToday() {
        return costByToday;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getLastReportTimeStamp() {
        return lastReportTimeStamp;
    }

    public Integer getLoopCount() {
        return loopCount;
    }

    public Boolean getOnline() {
        return online;
    }

    public Float getRange() {
        return range;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getSoc() {
        return soc;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setBatteryNumber(String batteryNumber) {
        this.batteryNumber = batteryNumber;
    }

    public void setControlBatterySoc(Integer controlBatterySoc) {
        this.controlBatterySoc = controlBatterySoc;
    }

    public void setCostByToday(Integer costByToday) {
        this.costByToday = costByToday;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastReportTimeStamp(Long lastReportTimeStamp) {
        this.lastReportTimeStamp = lastReportTimeStamp;
    }

    public void setLoopCount(Integer loopCount) {
        this.loopCount = loopCount;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setRange(Float range) {
        this.range = range;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setSoc(Integer soc) {
        this.soc = soc;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }
}
