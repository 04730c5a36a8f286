/*
 * Holds four edog switches as strings, each with a getter and setter and no logic. The same four
 * fields also sit in HisiMenu, so a name change should be made in both.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiEdogAttr {

    /**
     * Text, not boolean: a caller decides what counts as on, and null means not set.
     */
    private String edog_on;

    private String edog_photo_enable;

    private String edog_ratelimit_enable;

    private String edog_roadconditions_enable;

    public String getEdog_on() {
        return edog_on;
    }

    public String getEdog_photo_enable() {
        return edog_photo_enable;
    }


    public String getEdog_ratelimit_enable() {
        return edog_ratelimit_enable;
    }


    public String getEdog_roadconditions_enable() {
        return edog_roadconditions_enable;
    }


    public void setEdog_on(String edog_on) {
        this.edog_on = edog_on;
    }

    public void setEdog_photo_enable(String edog_photo_enable) {
        this.edog_photo_enable = edog_photo_enable;
    }


    public void setEdog_ratelimit_enable(String edog_ratelimit_enable) {
        this.edog_ratelimit_enable = edog_ratelimit_enable;
    }

    public void setEdog_roadconditions_enable(String edog_roadconditions_enable) {
        this.edog_roadconditions_enable = edog_roadconditions_enable;
    }

}
