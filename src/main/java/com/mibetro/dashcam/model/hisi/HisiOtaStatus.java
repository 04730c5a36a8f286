/*
 * Holds four counters as strings with accessors and no logic. It shares offset, unitsize and wrong
 * with HisiEdogPushFile and has recv in place of right.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiOtaStatus {

    /**
     * Text values, so parse them before doing arithmetic with offset and unitsize.
     */
    private String offset;

    private String recv;

    private String unitsize;

    private String wrong;


    public String getOffset() {
        return offset;
    }

    public String getRecv() {
        return recv;
    }

    public String getUnitsize() {
        return unitsize;
    }

    public String getWrong() {
        return wrong;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setRecv(String recv) {
        this.recv = recv;
    }

    public void setUnitsize(String unitsize) {
        this.unitsize = unitsize;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }
}
