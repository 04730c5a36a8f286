/*
 * Holds one route path constant, used for track details.
 */
package com.mibetro.electricscooter.common;

public class TrackPaths {
    public static final String TRACK_DETAILS_PATH = "/electricscooter/trackDetails";
}
