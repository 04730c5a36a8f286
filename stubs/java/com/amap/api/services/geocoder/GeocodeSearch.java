package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.SearchCallbacks;

/**
 * Stand-in for the AMap search SDK (the served one only asks AMap's web service, which needs a
 * key and a network the runs here do not have). With no address data, every reverse geocode
 * answers an address with no known parts, on the main thread.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress()), SearchCallbacks.CODE_OK);
                }
            }
        });
    }
}
