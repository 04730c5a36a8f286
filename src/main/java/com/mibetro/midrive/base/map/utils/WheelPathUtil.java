/*
 * Exposes the native library wheelPath through static native methods; the library loads once when
 * the class initializes, and every method runs inside it.
 */
package com.mibetro.midrive.base.map.utils;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

public class WheelPathUtil {
    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize, so no method here can be called.
        System.loadLibrary("wheelPath");
    }

    public static native void init();
    public static native void smoothTrajCal(double preLatitude, double preLongitude, int preIndex, long preTimeStamp, double preSpeed);
    public static native void getRemainingGps();
    public static native boolean hasSmoothPoint();
    public static native WheelPathPoint getPoint();
    public static native double[] getSmoothPoint();
}
