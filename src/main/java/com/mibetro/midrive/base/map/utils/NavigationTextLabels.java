/*
 * Holds fixed Chinese text fragments as public static final String constants, covering distance
 * units, walking and transit steps, stations, origin and destination, directions, step navigation
 * and arrival, with no logic of its own.
 */
package com.mibetro.midrive.base.map.utils;

public class NavigationTextLabels {
    /**
     * Each is a compile-time constant, so Java inlines its value into the classes that read it,
     * and a change here takes effect there only after those classes are recompiled.
     */
    public static final String kilometerUnit = "公里";
    public static final String meterUnit = "米";
    public static final String walkingLabel = "步行";
    public static final String towardLabel = "去往";
    public static final String stationLabel = "车站";
    public static final String destinationLabel = "目的地";
    public static final String originLabel = "出发地";
    public static final String approximateLabel = "大约";
    public static final String directionLabel = "方向";
    public static final String boardLabel = "上车";
    public static final String alightLabel = "下车";
    public static final String stopSuffix = "站";
    public static final String intersectionLabel = "交叉路口";
    public static final String categoryLabel = "类别";
    public static final String addressLabel = "地址";
    public static final String previousStepLabel = "上一步";
    public static final String nextStepLabel = "下一步";
    public static final String busLabel = "公交";
    public static final String rideLabel = "乘车";
    public static final String arriveLabel = "到达";
}
