/*
 * Holds three parking-monitor settings as strings. The same three fields live in HisiMenu, which
 * adds Parking_delaytime.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiParkingMonitorAttr {

    private String Parking_entertime;

    private String Parking_on;

    private String Parking_threshold;

    public String getParking_entertime() {
        return Parking_entertime;
    }

    public String getParking_on() {
        return Parking_on;
    }

    public String getParking_threshold() {
        return Parking_threshold;
    }

    /**
     * The parameter is lower-case and the field upper-case, so the bare assignment writes the
     * field without this.
     */
    public void setParking_entertime(String parking_entertime) {
        Parking_entertime = parking_entertime;
    }

    public void setParking_on(String parking_on) {
        Parking_on = parking_on;
    }

    public void setParking_threshold(String parking_threshold) {
        Parking_threshold = parking_threshold;
    }
}
