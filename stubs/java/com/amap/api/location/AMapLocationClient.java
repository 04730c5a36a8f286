package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK (not served): locates with Android's own LocationManager
 * (GPS, then network provider) and reports each fix in AMap's GCJ-02 coordinates. A missing
 * permission or provider is reported as a failed fix (error code 12), as the SDK does. Address
 * parts stay empty (no address data here).
 */
public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                final Location fix = last;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix);
                    }
                });
                if (option.onceLocation) {
                    return;
                }
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            final AMapLocation failed = new AMapLocation("lbs");
            failed.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            failed.errorInfo = e.getMessage();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started && listener != null) {
                        listener.onLocationChanged(failed);
                    }
                }
            });
        }
    }

    private void deliver(Location fix) {
        if (!started || listener == null) {
            return;
        }
        AMapLocation location = new AMapLocation(fix.getProvider());
        double[] gcj = CoordinateConverter.wgsToGcj(fix.getLatitude(), fix.getLongitude());
        location.setLatitude(gcj[0]);
        location.setLongitude(gcj[1]);
        location.setAccuracy(fix.getAccuracy());
        location.setTime(fix.getTime());
        location.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 6;
        if (option.onceLocation) {
            stopLocation();
            started = false;
        }
        listener.onLocationChanged(location);
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
