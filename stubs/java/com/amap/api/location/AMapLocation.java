package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's AMapLocation (not served by any registry): a
 * Location in AMap's (GCJ-02) coordinates.
 */
public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
