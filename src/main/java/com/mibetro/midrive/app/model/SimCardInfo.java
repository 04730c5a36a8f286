/*
 * Plain data record for a SIM card: the imei, imsi, iccid and msisdn strings, total and used
 * amounts, a simType code, and a year, month and sortTime. All numeric fields are primitives, so
 * unset values read as 0 rather than null. The class does no validation, so used may exceed total
 * and month is not range-checked.
 */
package com.mibetro.midrive.app.model;

public class SimCardInfo {

    private String imei;
    private String imsi;
    private String iccid;
    private String msisdn;
    /**
     * total and used are stored as given; any ratio or remaining amount is computed by callers.
     */
    private long total;
    private int simType;
    private long used;
    private int year;
    private int month;
    private long sortTime;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public long getSortTime() {
        return sortTime;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getSimType() {
        return simType;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }
}
