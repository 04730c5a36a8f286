package com.mibetro.midrive.app.map.amap;

import android.content.Context;

import com.mibetro.midrive.app.map.listener.OnLocationChangListener;
import com.mibetro.midrive.app.map.model.LocationEntity;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.listener.PoiDetailListener;
import com.mibetro.midrive.base.map.model.PoiDetail;

/**
 * The map manager's LocationManager2: AmapLocationManager's fixes handed on as PoiDetail (AMap
 * coordinates, the place name as tag).
 */
public class LocationHelper implements LocationManager2 {
    private static LocationHelper sInstance;
    private final AmapLocationManager locationManager;

    private LocationHelper(Context context) {
        locationManager = AmapLocationManager.getInstance(context);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationHelper(context);
        }
        return sInstance;
    }

    @Override
    public void startLocation(final PoiDetailListener listener, boolean isOnce) {
        locationManager.queryLocation(new OnLocationChangListener() {
            @Override
            public void OnLocationChang(LocationEntity location) {
                PoiDetail poiDetail = new PoiDetail();
                poiDetail.setLatitude(location.getLatitude());
                poiDetail.setLongitude(location.getLongitude());
                poiDetail.setName(location.getPoiName());
                poiDetail.setTag(location.getPoiName());
                poiDetail.setCity(location.getCity());
                listener.onPoiSelected(poiDetail);
            }
        }, isOnce);
    }

    @Override
    public void stop() {
        locationManager.stop();
    }
}
