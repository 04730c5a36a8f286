package com.mibetro.midrive.app.model;

/**
 * One SIM of a device, as listed for the data plan page.
 */
public class SimTrafficQuery {
    private String imsi;
    private String msisdn;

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
}
