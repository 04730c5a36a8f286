/* Stand-in for the TUTK P2P SDK's tunnel session description: the getters the app reads. */
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
    private int sid;
    private String remoteIp;
    private int natType;

    public int getSID() {
        return sid;
    }

    public String getRemoteIP() {
        return remoteIp;
    }

    public int getNatType() {
        return natType;
    }
}
