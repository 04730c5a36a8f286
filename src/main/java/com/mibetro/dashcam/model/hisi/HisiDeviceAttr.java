/*
 * Bundles device identity and version details, with a getter and setter per field and no logic.
 * All fields except devchannel are strings.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiDeviceAttr {

    /**
     * Boxed Long rather than long, so it is null until set. Unboxing it into a long while it is
     * still null throws NullPointerException.
     */
    private Long devchannel;

    private String devts;

    private String edogversion;

    private String gpsdataversion;

    private String guidemode;

    private String name;

    private String softversion;

    /**
     * Held apart from softversion; nothing here combines the two or checks their format.
     */
    private String softversion_date;


    /**
     * Returns the boxed value as it is, null included.
     */
    public Long getDevchannel() {
        return devchannel;
    }

    public String getDevts() {
        return devts;
    }

    public String getEdogversion() {
        return edogversion;
    }

    public String getGpsdataversion() {
        return gpsdataversion;
    }

    public String getGuidemode() {
        return guidemode;
    }

    public String getName() {
        return name;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getSoftversion_date() {
        return softversion_date;
    }

    /**
     * Accepts null, which returns the channel to its unset state.
     */
    public void setDevchannel(Long devchannel) {
        this.devchannel = devchannel;
    }

    public void setDevts(String devts) {
        this.devts = devts;
    }

    public void setEdogversion(String edogversion) {
        this.edogversion = edogversion;
    }

    public void setGpsdataversion(String gpsdataversion) {
        this.gpsdataversion = gpsdataversion;
    }

    public void setGuidemode(String guidemode) {
        this.guidemode = guidemode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public void setSoftversion_date(String softversion_date) {
        this.softversion_date = softversion_date;
    }
}
