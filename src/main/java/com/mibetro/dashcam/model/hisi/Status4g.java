/*
 * Plain bean of modem status strings with private fields and a getter and setter for each. With no
 * naming annotations, any JSON mapping must use the field names exactly as spelled, including the
 * mixed-case 4G suffixes.
 */
package com.mibetro.dashcam.model.hisi;

public class Status4g {
    private String channel4G;
    private String iccid4G;
    private String status4G;
    private String version4G;
    private String version4Gmodule;
    private String wwanDid;

    public String getChannel4G() {
        return channel4G;
    }

    public String getIccid4G() {
        return iccid4G;
    }

    public String getStatus4G() {
        return status4G;
    }

    public String getVersion4G() {
        return version4G;
    }

    public String getVersion4Gmodule() {
        return version4Gmodule;
    }

    public String getWwanDid() {
        return wwanDid;
    }

    /**
     * Setters only assign: nothing trims or validates the value, so null and empty strings are
     * stored unchanged.
     */
    public void setChannel4G(String channel4G) {
        this.channel4G = channel4G;
    }

    public void setIccid4G(String iccid4G) {
        this.iccid4G = iccid4G;
    }

    public void setStatus4G(String status4G) {
        this.status4G = status4G;
    }

    public void setVersion4G(String version4G) {
        this.version4G = version4G;
    }

    public void setVersion4Gmodule(String version4Gmodule) {
        this.version4Gmodule = version4Gmodule;
    }

    public void setWwanDid(String wwanDid) {
        this.wwanDid = wwanDid;
    }
}
