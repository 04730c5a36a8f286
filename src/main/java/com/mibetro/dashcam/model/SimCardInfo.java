/*
 * Mutable holder of SIM details: four strings that start as null and six numbers that start at 0,
 * all stored by their setters without checks.
 */
package com.mibetro.dashcam.model;

public class SimCardInfo {
    private String iccid;
    private String imei;
    private String imsi;
    /**
     * No range check: month and year keep whatever int is set, including 0 before any setter runs.
     */
    private int month;
    private String msisdn;
    private int simType;
    /**
     * Plain long with no derivation here; any ordering by it is left to the caller.
     */
    private long sortTime;
    /**
     * total and used are independent longs; nothing keeps used at or below total, so any ratio of
     * the two must guard against total being 0.
     */
    private long total;
    private long used;
    private int year;

    public String getIccid() {
        return iccid;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public int getMonth() {
        return month;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public int getSimType() {
        return simType;
    }

    public long getSortTime() {
        return sortTime;
    }

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    public int getYear() {
        return year;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
