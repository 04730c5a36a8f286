package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK: a place of a search result.
 */
public class PoiItem {
    private final String title;
    private final String snippet;
    private final String adName;
    private final LatLonPoint point;

    public PoiItem(String title, String snippet, String adName, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
