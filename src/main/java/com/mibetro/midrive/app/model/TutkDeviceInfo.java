/*
 * Holds the tutkUID and tutkToken strings for a device, each null until set; the class has no
 * logic or validation.
 */
package com.mibetro.midrive.app.model;

public class TutkDeviceInfo {

    private String tutkUID;
    private String tutkToken;

    public String getTutkToken() {
        return tutkToken;
    }

    public String getTutkUID() {
        return tutkUID;
    }

    public void setTutkToken(String tutkToken) {
        this.tutkToken = tutkToken;
    }

    public void setTutkUID(String tutkUID) {
        this.tutkUID = tutkUID;
    }
}
