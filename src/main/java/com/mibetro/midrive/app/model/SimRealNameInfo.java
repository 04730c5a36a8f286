package com.mibetro.midrive.app.model;

/**
 * Real-name state of a device's SIM: its type picks the page that does the authentication, and
 * requestUrl is the operator's page when the cloud gives one.
 */
public class SimRealNameInfo {
    private int simType;
    private String requestUrl;

    public int getSimType() {
        return simType;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public String toString() {
        return "SimRealNameInfo{simType=" + simType + ", requestUrl='" + requestUrl + "'}";
    }
}
