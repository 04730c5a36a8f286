package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the walking-route overlay of the AMap 3D map SDK's overlay package (not served):
 * draws a walking path as one line through its steps' points, with a start and an end marker,
 * and fits the camera to it.
 */
public class CustomWalkRouteOverlay {
    private final AMap map;
    private final List<LatLng> points = new ArrayList<>();
    private final LatLng start;
    private final LatLng end;
    private final List<Marker> markers = new ArrayList<>();
    private Polyline line;

    public CustomWalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.start = new LatLng(start.getLatitude(), start.getLongitude());
        this.end = new LatLng(end.getLatitude(), end.getLongitude());
        points.add(this.start);
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                points.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        points.add(this.end);
    }

    public void addToMap() {
        PolylineOptions options = new PolylineOptions().width(18).color(Color.rgb(0x3C, 0x8C, 0xF0));
        for (LatLng point : points) {
            options.add(point);
        }
        line = map.addPolyline(options);
        markers.add(map.addMarker(new MarkerOptions().position(start).title("start")));
        markers.add(map.addMarker(new MarkerOptions().position(end).title("end")));
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }
}
