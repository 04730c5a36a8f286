/*
 * Reports card state, total space and used space as strings, with plain accessors and no logic.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiSDState {

    private String sdstate;

    /**
     * Free space must be derived by parsing: sdtotal "100" and sdused "40" leave 60, in whatever
     * unit both use.
     */
    private String sdtotal;

    private String sdused;


    public String getSdstate() {
        return sdstate;
    }

    public String getSdtotal() {
        return sdtotal;
    }

    public String getSdused() {
        return sdused;
    }

    public void setSdstate(String sdstate) {
        this.sdstate = sdstate;
    }

    public void setSdtotal(String sdtotal) {
        this.sdtotal = sdtotal;
    }

    public void setSdused(String sdused) {
        this.sdused = sdused;
    }
}
