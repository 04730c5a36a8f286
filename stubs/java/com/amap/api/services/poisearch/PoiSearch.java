package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (the served one only asks AMap's web service, which needs a
 * key and a network the runs here do not have): a place search over the stand-in's place data
 * ({@link PlaceData}), by keyword within the query's city, and with a bound only the places within
 * its radius, nearest first; one page of the query's size (the first page is 0), on the main
 * thread.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        List<PlaceData> found = PlaceData.matching(query.keyword, query.city);
        if (bound != null) {
            final LatLonPoint center = bound.center;
            for (int i = found.size() - 1; i >= 0; i--) {
                if (found.get(i).distanceFrom(center) > bound.radius) {
                    found.remove(i);
                }
            }
            Collections.sort(found, new Comparator<PlaceData>() {
                @Override
                public int compare(PlaceData a, PlaceData b) {
                    return Float.compare(a.distanceFrom(center), b.distanceFrom(center));
                }
            });
        }
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.pageNum * query.pageSize; i >= 0 && i < found.size() && page.size() < query.pageSize; i++) {
            PlaceData place = found.get(i);
            page.add(new PoiItem(place.name, place.address, place.district, place.point));
        }
        final OnPoiSearchListener l = listener;
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(new PoiResult(page), SearchCallbacks.CODE_OK);
                }
            }
        });
    }
}
