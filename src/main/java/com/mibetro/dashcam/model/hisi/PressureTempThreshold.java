/*
 * Holds front and rear pressure and temperature limits under the same JSON keys for Gson and
 * fastjson; as boxed Integers, a missing key leaves a field null rather than zero.
 */
package com.mibetro.dashcam.model.hisi;

import com.google.gson.annotations.SerializedName;

import com.alibaba.fastjson.annotation.JSONField;

public class PressureTempThreshold {
    @SerializedName("press_f")
    @JSONField(name = "press_f")
    public Integer pressFront;
    @SerializedName("press_r")
    @JSONField(name = "press_r")
    public Integer pressureRear;
    @SerializedName("temp_f")
    @JSONField(name = "temp_f")
    public Integer tempFront;
    @SerializedName("temp_r")
    @JSONField(name = "temp_r")
    public Integer tempRear;
}
