/*
 * Holds three route strings, all under /smartmirror, for the park monitor, park detail and park
 * play destinations.
 */
package com.mibetro.smartmirror.constants;

public class ParkRoutes {

    public static final String PARK_MONITOR_ROUTE = "/smartmirror/park_monitor";
    public static final String PARK_DETAIL_ROUTE = "/smartmirror/park_detail";
    public static final String PARK_PLAY_ROUTE = "/smartmirror/park_play";
}
