/*
 * Runs AMap place searches and turns each reply into a list of PoiEntity for a PoiQueryListener or
 * PoiSearchListener. The constructor asks AmapLocationManager for the device location and keeps
 * its city in mCity, which scopes both the input-tip and the keyword queries. Input-tip lookups go
 * through query, and keyword and nearby lookups go through the private queryPoi. The
 * PoiSearchListener entry points wrap their listener with toQueryListener so both paths report the
 * same way. Every request is asynchronous: results and errors arrive in SDK callbacks with the
 * search key passed back, so callers can match replies to requests.
 */
package com.mibetro.midrive.app.map.amap;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mibetro.midrive.app.map.IPoiManager;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.listener.PoiSearchListener;
import com.mibetro.midrive.app.map.listener.OnLocationChangListener;
import com.mibetro.midrive.app.map.listener.PoiQueryListener;
import com.mibetro.midrive.app.map.model.LocationEntity;
import com.mibetro.midrive.base.map.model.PoiEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AmapPoiManager implements IPoiManager, PoiManager {

    private AmapLocationManager mAmapLocationManager;
    private Context mContext;
    private String mCity;
    /**
     * Released by the first location callback, and query waits on it briefly so an early request
     * can carry a city. With a count of 1 it stays open afterwards, so later waits return at once.
     */
    private CountDownLatch mLocationLock = new CountDownLatch(1);

    public AmapPoiManager(Context context){
        this.mContext = context;
        mAmapLocationManager = AmapLocationManager.getInstance(mContext);
        mAmapLocationManager.queryLocation(new OnLocationChangListener() {
            @Override
            public void OnLocationChang(LocationEntity locationEntity) {
                // mCity is written here and read by query and queryPoi, and it can still be null
                // when a request is made before the first fix.
                mCity = locationEntity.getCity();
                mLocationLock.countDown();
            }
        }, true);
    }

    @Override
    public void query(final String key, final PoiQueryListener listener) {
        try {
            // Waits at most 100 ms for the first location. On timeout the await result is ignored,
            // and the query goes out with whatever mCity holds, possibly null.
            mLocationLock.await(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // On interrupt the trace is printed and the query still runs.
            e.printStackTrace();
        }
        // An empty or null key sends no request, and the listener is not called at all.
        if(!TextUtils.isEmpty(key)) {
            InputtipsQuery inputquery = new InputtipsQuery(key, mCity);
            Inputtips inputTips = new Inputtips(mContext, inputquery);
            inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int rCode) {

                    List<PoiEntity> res = new ArrayList<>();
                    if (rCode == 1000) {// 正确返回
                        if (null != tipList && tipList.size() > 0 ) {
                            // At most 20 tips are read: 25 tips give a size of 20, and 7 tips give
                            // 7.
                            int size = tipList.size() >= 20 ? 20 : tipList.size();
                            for(int i = 0; i < size; i++){
                                PoiEntity poiResultEntity = new PoiEntity();
                                poiResultEntity.setName(tipList.get(i).getName());
                                StringBuilder addressBuilder = new StringBuilder();
                                // The address is the district and the address joined by one space,
                                // or whichever of them is present, or empty. District "A" with
                                // address "B" gives "A B", and address "B" alone gives "B".
                                if(!TextUtils.isEmpty(tipList.get(i).getDistrict())){
                                    addressBuilder.append(tipList.get(i).getDistrict());
                                    if(!TextUtils.isEmpty(tipList.get(i).getAddress())) {
                                        addressBuilder.append(" ");
                                        addressBuilder.append(tipList.get(i).getAddress());
                                    }
                                }else if(!TextUtils.isEmpty(tipList.get(i).getAddress())) {
                                    addressBuilder.append(tipList.get(i).getAddress());
                                }
                                poiResultEntity.setAddress(addressBuilder.toString());

                                LatLonPoint latLonPoint = tipList.get(i).getPoint();
                                // Tips with no point are dropped, so the list can hold fewer than
                                // 20 entries even when 20 or more tips came back.
                                if(latLonPoint != null) {
                                    double lat = latLonPoint.getLatitude();
                                    double lng = latLonPoint.getLongitude();
                                    poiResultEntity.setLatitude(lat);
                                    poiResultEntity.setLongitude(lng);
                                    res.add(poiResultEntity);
                                }
                            }
                        }
                        // A success with no tips still reports an empty list through onResponse
                        // rather than onError.
                        if(listener != null){
                            listener.onResponse(key, res);
                        }
                    }else{
                        if(listener != null){
                            // The search key is passed back together with the SDK's result code.
                            listener.onError(key, rCode);
                        }
                    }
                }
            });
            // Returns at once, and the listener runs when the SDK replies.
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void queryPoi(final String key, final PoiQueryListener listener) {
        // First page, up to 20 results, no area bound.
        queryPoi(key, 0, 20, null, listener);
    }

    /**
     * The keyword search of queryPoi, one page of count results, around bound when it is given.
     */
    private void queryPoi(final String key, int page, int count, PoiSearch.SearchBound bound, final PoiQueryListener listener) {
        // Unlike query, an empty key is not filtered here.
        PoiSearch.Query query = new PoiSearch.Query(key, "", mCity);
        // Page and count go straight to the SDK. queryPoi does not wait on mLocationLock, so mCity
        // is whatever has arrived so far.
        query.setPageSize(count);
        query.setPageNum(page);
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        if (bound != null) {
            // With a bound, the search is also restricted to that area.
            poiSearch.setBound(bound);
        }
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {

                List<PoiEntity> res = new ArrayList<>();
                if (rCode == 1000) {
                    if (poiResult != null && poiResult.getPois() != null
                            && poiResult.getPois().size() > 0) {
                        List<PoiItem> poiItems = poiResult.getPois();
                        // The result is capped at 20 entries whatever count was requested, so a
                        // count of 50 still yields at most 20 here.
                        int size = poiItems.size() >= 20 ? 20 : poiItems.size();
                        for(int i = 0; i < size; i ++){
                            PoiEntity poiResultEntity = new PoiEntity();
                            poiResultEntity.setName(poiItems.get(i).getTitle());
                            StringBuilder addressBuilder = new StringBuilder();
                            if(!TextUtils.isEmpty(poiItems.get(i).getAdName())){
                                addressBuilder.append(poiItems.get(i).getAdName());
                            }
                            // The area name and snippet are joined with no separator. An empty
                            // snippet is left out.
                            if(!TextUtils.isEmpty(poiItems.get(i).getSnippet())){
                                addressBuilder.append(poiItems.get(i).getSnippet());
                            }
                            poiResultEntity.setAddress(addressBuilder.toString());
                            LatLonPoint latLonPoint = poiItems.get(i).getLatLonPoint();
                            // Items without a position are skipped, so fewer entries than the cap
                            // can come back.
                            if(latLonPoint != null) {
                                double lat = latLonPoint.getLatitude();
                                double lng = latLonPoint.getLongitude();
                                poiResultEntity.setLatitude(lat);
                                poiResultEntity.setLongitude(lng);
                                res.add(poiResultEntity);
                            }
                        }
                    }
                } else {
                    if(listener != null){
                        listener.onError(key, rCode);
                    }
                    // Returning here keeps onResponse from also firing after an error.
                    return;
                }
                // A success with no POIs gives an empty list.
                if(listener != null){
                    listener.onResponse(key, res);
                }

            }
            // This class starts no single-item lookups, so this callback has nothing to handle.
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void searchNearby(double lat, double lon, int range, int page, int count, PoiSearchListener poiListener) {
        // A nearby search is the keyword search with an empty keyword, bounded to range around
        // (lat, lon). Page and count pass through unchanged.
        queryPoi("", page, count, new PoiSearch.SearchBound(new LatLonPoint(lat, lon), range), toQueryListener(poiListener));
    }

    @Override
    public void searchPoi(double lat, double lng, PoiSearchListener poiListener) {
        // Fixed defaults: a range of 1000 around the point, the first page and up to 20 results.
        searchNearby(lat, lng, 1000, 0, 20, poiListener);
    }

    @Override
    public void searchPoi(String keyword, PoiSearchListener poiListener) {
        queryPoi(keyword, toQueryListener(poiListener));
    }

    @Override
    public void searchCity(String keyword, PoiSearchListener cityListener) {
        // City search reuses input tips, so it gets the same city scoping, 20-tip cap and
        // empty-key skip as query.
        query(keyword, toQueryListener(cityListener));
    }

    @Override
    public void searchPoi(String keyword, int page, int count, PoiSearchListener poiListener) {
        queryPoi(keyword, page, count, null, toQueryListener(poiListener));
    }

    /**
     * Adapts a PoiSearchListener. Responses go to onSearchResult and errors to onSearchError, and
     * the name or msg argument is the search key.
     */
    private static PoiQueryListener toQueryListener(final PoiSearchListener listener) {
        return new PoiQueryListener() {
            @Override
            public void onResponse(String name, List<PoiEntity> poiEntities) {
                listener.onSearchResult(name, poiEntities);
            }

            @Override
            public void onError(String msg, int code) {
                listener.onSearchError(msg, code);
            }
        };
    }
}
