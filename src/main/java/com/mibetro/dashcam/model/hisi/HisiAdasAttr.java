/*
 * Carries six ADAS settings as plain strings, each with a getter and setter and no parsing or
 * checks. Fields start null and stay so until set. The same six names also appear as fields of
 * HisiMenu.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiAdasAttr {
    /**
     * Every value is text, so a caller testing a switch must compare strings or parse them. A null
     * means the value was never set.
     */
    private String adas_environment_lable;

    private String adas_lane_departure;
    private String adas_limber_crash;
    private String adas_limber_launch;
    private String adas_on;
    private String adas_people_crash;

    public String getAdas_environment_lable() {
        return adas_environment_lable;
    }

    public String getAdas_lane_departure() {
        return adas_lane_departure;
    }

    public String getAdas_limber_crash() {
        return adas_limber_crash;
    }

    public String getAdas_limber_launch() {
        return adas_limber_launch;
    }

    public String getAdas_on() {
        return adas_on;
    }

    public String getAdas_people_crash() {
        return adas_people_crash;
    }

    /**
     * Setters overwrite without validation, so any string, including null or empty, is stored as
     * given.
     */
    public void setAdas_environment_lable(String adas_environment_lable) {
        this.adas_environment_lable = adas_environment_lable;
    }

    public void setAdas_lane_departure(String adas_lane_departure) {
        this.adas_lane_departure = adas_lane_departure;
    }

    public void setAdas_limber_crash(String adas_limber_crash) {
        this.adas_limber_crash = adas_limber_crash;
    }

    public void setAdas_limber_launch(String adas_limber_launch) {
        this.adas_limber_launch = adas_limber_launch;
    }

    public void setAdas_on(String adas_on) {
        this.adas_on = adas_on;
    }

    public void setAdas_people_crash(String adas_people_crash) {
        this.adas_people_crash = adas_people_crash;
    }
}
