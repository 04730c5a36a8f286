/*
 * Holds four string counters with accessors and no logic. Offset, unitsize and wrong match
 * HisiOtaStatus, which has recv where this class has right.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiEdogPushFile {


    /**
     * These look numeric but are stored as text, so arithmetic needs parsing first.
     */
    private String offset;

    private String right;

    private String unitsize;

    private String wrong;



    public String getOffset() {
        return offset;
    }

    public String getRight() {
        return right;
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

    public void setRight(String right) {
        this.right = right;
    }

    public void setUnitsize(String unitsize) {
        this.unitsize = unitsize;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }
}
