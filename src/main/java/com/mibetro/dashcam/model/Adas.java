/*
 * Mutable holder for a status string and two boolean flags; a new instance has a null status and
 * both flags false.
 */
package com.mibetro.dashcam.model;

public class Adas {

    private String adasStatus;

    private boolean shouldOpenAdas;

    /**
     * Exposed as isFromAngleCheck() and setFromAngleCheck(); the setter name drops the "is".
     */
    private boolean isFromAngleCheck;

    public Adas() {
    }

    public String getAdasStatus() {
        return adasStatus;
    }

    public boolean isFromAngleCheck() {
        return isFromAngleCheck;
    }

    public boolean isShouldOpenAdas() {
        return shouldOpenAdas;
    }

    public void setAdasStatus(String adasStatus) {
        this.adasStatus = adasStatus;
    }

    public void setFromAngleCheck(boolean fromAngleCheck) {
        isFromAngleCheck = fromAngleCheck;
    }

    public void setShouldOpenAdas(boolean shouldOpenAdas) {
        this.shouldOpenAdas = shouldOpenAdas;
    }

}
