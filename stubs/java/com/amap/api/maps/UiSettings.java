package com.amap.api.maps;

/**
 * Stand-in for the AMap 3D map SDK (not served; it needs native renderers): the map's
 * control settings, kept as given.
 */
public class UiSettings {
    public int logoPosition;
    public boolean zoomControlsEnabled = true;
    public boolean tiltGesturesEnabled = true;
    public boolean rotateGesturesEnabled = true;
    public boolean scaleControlsEnabled;

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
