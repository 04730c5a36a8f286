package com.mibetro.midrive.app.map.amap;

import android.content.Context;

import com.mibetro.midrive.app.map.listener.OnGeocodeListener;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.model.MapOptions;

/**
 * The map manager's GeocodeManager: AmapGeocodeManager's address (place name as title, address
 * as subtitle, formatted address as content, success as the showTraffic flag that AppHelper reads)
 * handed on as MapOptions.
 */
public class PoiSearcher implements GeocodeManager {
    private static PoiSearcher sInstance;
    private final AmapGeocodeManager geocodeManager;

    private PoiSearcher(Context context) {
        geocodeManager = AmapGeocodeManager.getInstance(context);
    }

    public static synchronized PoiSearcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PoiSearcher(context);
        }
        return sInstance;
    }

    /**
     * Coordinates in AMap's system, as the map reports them.
     */
    @Override
    public void reverseGeocode(double latitude, double longitude, PositionListener listener) {
        geocodeManager.query(latitude, longitude, toMapOptions(listener));
    }

    /**
     * GPS coordinates, as the devices report them.
     */
    @Override
    public void geocode(double latitude, double longitude, PositionListener listener) {
        geocodeManager.queryByGsp(latitude, longitude, toMapOptions(listener));
    }

    private static OnGeocodeListener toMapOptions(final PositionListener listener) {
        return new OnGeocodeListener() {
            @Override
            public void onRegeocodeSearched(String name, String address, String formatAddress) {
                MapOptions options = new MapOptions();
                options.setTitle(name);
                options.setSubtitle(address);
                options.setContent(formatAddress);
                // AmapGeocodeManager passes no formatted address when the search failed.
                options.setShowTraffic(formatAddress != null);
                listener.onLocationChanged(options);
            }
        };
    }
}
