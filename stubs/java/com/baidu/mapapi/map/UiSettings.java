package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): gesture and control settings, kept as given.
 */
public class UiSettings {
    public boolean compassEnabled = true;
    public boolean overlookingGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
