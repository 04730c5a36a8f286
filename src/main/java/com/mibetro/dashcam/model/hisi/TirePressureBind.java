/*
 * Records which sensor id is bound to each of the four wheel positions, under the same JSON keys
 * for Gson and fastjson.
 */
package com.mibetro.dashcam.model.hisi;

import com.google.gson.annotations.SerializedName;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The public fields and the accessors below share the same storage, so either may be used. No
 * accessor checks or copies its value, and an unbound position stays null.
 */
public class TirePressureBind {
    @SerializedName("tpms_id_lf")
    @JSONField(name = "tpms_id_lf")
    public String mLeftFront;
    @SerializedName("tpms_id_lr")
    @JSONField(name = "tpms_id_lr")
    public String mLeftRear;
    @SerializedName("tpms_id_rf")
    @JSONField(name = "tpms_id_rf")
    public String mRightFront;
    @SerializedName("tpms_id_rr")
    @JSONField(name = "tpms_id_rr")
    public String mRightRear;


    public String getLeftFront() {
        return mLeftFront;
    }

    public String getLeftRear() {
        return mLeftRear;
    }

    public String getRightFront() {
        return mRightFront;
    }

    public String getRightRear() {
        return mRightRear;
    }

    /**
     * The parameter shadows the field, so the this qualifier is what makes the assignment reach
     * the field.
     */
    public void setLeftFront(String mLeftFront) {
        this.mLeftFront = mLeftFront;
    }

    public void setLeftRear(String mLeftRear) {
        this.mLeftRear = mLeftRear;
    }

    public void setRightFront(String mRightFront) {
        this.mRightFront = mRightFront;
    }

    public void setRightRear(String mRightRear) {
        this.mRightRear = mRightRear;
    }
}
