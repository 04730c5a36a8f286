/*
 * Turns a latitude and longitude into a display name and an address line with the AMap search SDK.
 * query starts an asynchronous reverse-geocode request. When the reply arrives, the callback picks
 * the most specific place name available, concatenates the address parts and calls the listener
 * once with name, address and the SDK's formatted address. queryByGsp converts its coordinates
 * first and then runs the same query. A single instance is shared through getInstance.
 */
package com.mibetro.midrive.app.map.amap;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mibetro.midrive.app.map.IGeocodeManager;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.map.listener.OnGeocodeListener;

public class AmapGeocodeManager implements IGeocodeManager {
    private Context mContext;

    /**
     * Lazily creates the shared instance; the context from the first call is the one kept, and
     * contexts passed later are ignored.
     */
    public static AmapGeocodeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AmapGeocodeManager(context);
        }
        return sInstance;
    }

    private static AmapGeocodeManager sInstance;

    /**
     * Keeps only the application context, so the singleton does not hold on to an Activity passed
     * in.
     */
    private AmapGeocodeManager(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void queryByGsp(double latitude, double longitude, OnGeocodeListener listener) {
        Location location = AmapCoordinateConverter.convert(mContext, latitude, longitude);
        query(location.getLatitude(), location.getLongitude(), listener);
    }

    @Override
    public void query(double latitude, double longitude, final OnGeocodeListener listener) {
        // A new GeocodeSearch per call gives each request its own callback, so overlapping queries
        // report to their own listeners.
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            // Only reverse geocoding is requested, so the forward-geocode callback is left empty.
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                StringBuilder name = new StringBuilder();
                StringBuilder address = new StringBuilder();
                String formatAddress = null;
                // The result code i is not checked; a reply counts as usable only when it and its
                // address are non-null. The name falls back in order through building,
                // neighborhood, first Aoi name, first Poi title and first business area. For
                // example, no building but neighborhood "X" gives "X"; if all are empty the
                // unknown-name string is used.
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getBuilding())) {
                        name.append(regeocodeResult.getRegeocodeAddress().getBuilding());
                    } else if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getNeighborhood())) {
                        name.append(regeocodeResult.getRegeocodeAddress().getNeighborhood());
                    } else if (regeocodeResult.getRegeocodeAddress().getAois() != null &&
                            regeocodeResult.getRegeocodeAddress().getAois().size() > 0) {
                        name.append(regeocodeResult.getRegeocodeAddress().getAois().get(0).getAoiName());
                    } else if (regeocodeResult.getRegeocodeAddress().getPois() != null &&
                            regeocodeResult.getRegeocodeAddress().getPois().size() > 0) {
                        name.append(regeocodeResult.getRegeocodeAddress().getPois().get(0).getTitle());
                    } else if (regeocodeResult.getRegeocodeAddress().getBusinessAreas() != null &&
                            regeocodeResult.getRegeocodeAddress().getBusinessAreas().size() > 0) {
                        name.append(regeocodeResult.getRegeocodeAddress().getBusinessAreas().get(0).getName());
                    } else {
                        name.append(mContext.getString(R.string.unknow_address_name));
                    }
                    // Parts are appended with no separators and empty ones are skipped, e.g. city
                    // "A", district "B", no township, road "C" and number "12" give "ABC12".
                    String city = regeocodeResult.getRegeocodeAddress().getCity();
                    String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                    String ts = regeocodeResult.getRegeocodeAddress().getTownship();
                    String thf = null;
                    String fn = regeocodeResult.getRegeocodeAddress().getBuilding();
                    if (regeocodeResult.getRegeocodeAddress().getRoads() != null &&
                            regeocodeResult.getRegeocodeAddress().getRoads().size() > 0) {
                        thf = regeocodeResult.getRegeocodeAddress().getRoads().get(0).getName();
                    }
                    String subthf = null;
                    if (regeocodeResult.getRegeocodeAddress().getStreetNumber() != null &&
                            !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber())) {
                        subthf = regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber();
                    }
                    if (!TextUtils.isEmpty(city)) {
                        address.append(city);
                    }
                    if (!TextUtils.isEmpty(district)) {
                        address.append(district);
                    }
                    if (!TextUtils.isEmpty(ts)) {
                        address.append(ts);
                    }
                    if (!TextUtils.isEmpty(thf)) {
                        address.append(thf);
                    }
                    if (!TextUtils.isEmpty(subthf)) {
                        address.append(subthf);
                    }

                    // When neither road nor street number is known, the building is added with the
                    // nearby string, unless it equals the district.
                    if (TextUtils.isEmpty(thf) && TextUtils.isEmpty(subthf) && fn != null && !fn.equals(district)) {
                        address.append(fn + mContext.getString(R.string.nearby));
                    }

                    // Uses the unknown-address string when no part was appended.
                    if (address.length() <= 0) {
                        address.append(mContext.getString(R.string.unknow_address));
                    }
                    formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                } else {
                    name.append(mContext.getString(R.string.map_net_error_name));
                    address.append(mContext.getString(R.string.map_net_error));
                }
                listener.onRegeocodeSearched(name.toString(), address.toString(), formatAddress);
            }
        });
        // The radius is 200, and GeocodeSearch.AMAP marks the point as already in AMap
        // coordinates, which is why queryByGsp converts first.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP);
        // The call returns at once; the listener is invoked later from onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }
}
