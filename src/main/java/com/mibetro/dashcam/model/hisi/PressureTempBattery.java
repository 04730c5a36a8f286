/*
 * Carries tire sensor readings for four wheel positions, read from or written to JSON by either
 * Gson or fastjson. Each position is a SensorData whose values are all kept as strings, so callers
 * must parse any numbers or flags themselves.
 */
package com.mibetro.dashcam.model.hisi;

import com.google.gson.annotations.SerializedName;

import com.alibaba.fastjson.annotation.JSONField;

public class PressureTempBattery {
    /**
     * Both annotations name the same key, so either library maps the same JSON. A key absent from
     * the input leaves its field null.
     */
    @SerializedName("tpms_lf")
    @JSONField(name = "tpms_lf")
    public SensorData mLeftFront;
    @SerializedName("tpms_lr")
    @JSONField(name = "tpms_lr")
    public SensorData mLeftRear;
    @SerializedName("tpms_rf")
    @JSONField(name = "tpms_rf")
    public SensorData mRightFront;
    @SerializedName("tpms_rr")
    @JSONField(name = "tpms_rr")
    public SensorData mRightRear;

    public static class SensorData{
        @SerializedName("press")
        @JSONField(name = "press")
        public String pressure;
        @SerializedName("id")
        @JSONField(name = "id")
        public String sensorId;
        @SerializedName("high_temperature")
        @JSONField(name = "high_temperature")
        public String highTemperature;
        @SerializedName("low_temperature")
        @JSONField(name = "low_temperature")
        public String lowTemperature;
        @SerializedName("low_battery")
        @JSONField(name = "low_battery")
        public String lowBattery;
        @SerializedName("low_pressure")
        @JSONField(name = "low_pressure")
        public String lowPressure;
        @SerializedName("high_pressure")
        @JSONField(name = "high_pressure")
        public String highPressure;
        /**
         * This field has no annotation, so both libraries fall back to the field name itself as
         * its JSON key.
         */
        public String temperature;
    }
}
