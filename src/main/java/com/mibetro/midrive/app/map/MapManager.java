/*
 * Supplies the app's map services behind IMapManager: coordinate conversion from GPS into two map
 * systems, the POI, geocode and location managers, and the map fragments used as views. The
 * geocode and location managers come from their classes' getInstance. The POI manager and every
 * map fragment are created fresh on each call.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.location.Location;

import com.mibetro.midrive.app.map.amap.AmapPoiManager;
import com.mibetro.midrive.app.map.amap.AmapCoordinateConverter;
import com.mibetro.midrive.app.map.amap.LocationHelper;
import com.mibetro.midrive.app.map.amap.PoiSearcher;
import com.mibetro.midrive.app.map.view.AMapFragment;
import com.mibetro.midrive.app.map.view.BaiduMapFragment;
import com.mibetro.midrive.app.map.view.TouchLockMapFragment;
import com.mibetro.midrive.base.map.DMapView;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.PoiManager;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class MapManager implements IMapManager {

    private static MapManager sInstance;
    private Context mContext;

    public MapManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy creation keyed to the application context, so no caller's activity is
     * retained.
     */
    public static synchronized MapManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MapManager(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public Location fromGpsToAmap(Context context, double lat, double lng) {
        return AmapCoordinateConverter.convert(context, lat, lng);
    }

    @Override
    public Location fromGpsToBDmap(Context context, double lat, double lng) {
        // Converts from GPS with the Baidu SDK's CoordinateConverter and wraps the result in a
        // Location whose provider name is midrive; only latitude and longitude are set on it.
        LatLng latLng = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
        Location bdLocation = new Location("midrive");
        bdLocation.setLatitude(latLng.latitude);
        bdLocation.setLongitude(latLng.longitude);
        return bdLocation;
    }

    @Override
    public PoiManager getPoiManager(Context context) {
        return new AmapPoiManager(context);
    }

    @Override
    public GeocodeManager getGeocodeManager(Context context) {
        return PoiSearcher.getInstance(context);
    }

    @Override
    public LocationManager2 getLocationManager(Context context) {
        return LocationHelper.getInstance(context);
    }

    @Override
    public MapView2 getMapView(Context context, int mapType) {
        // Map type 0 returns the touch-lock fragment; any other value returns the Baidu fragment.
        if (mapType == 0) {
            return new TouchLockMapFragment();
        }
        return new BaiduMapFragment();
    }

    @Override
    public MapView2 getRouteMapView(Context context) {
        return new TouchLockMapFragment();
    }

    @Override
    public DMapView getDMapView(Context context) {
        return new AMapFragment();
    }
}
