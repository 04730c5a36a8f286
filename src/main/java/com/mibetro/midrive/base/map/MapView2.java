/*
 * Abstract map fragment that fixes the set of drawing, marker, camera, snapshot and routing
 * operations a map implementation offers. Nearly every operation throws a RuntimeException whose
 * message starts with "Invalid interface" until a subclass overrides it. The exceptions are
 * setMarkerInfo and showMarkerView, which do nothing by default, so calling them on a subclass
 * that lacks them fails silently rather than loudly. Results that arrive later, such as snapshots,
 * route searches and map state, come back through the listener passed into the matching call.
 */
package com.mibetro.midrive.base.map;

import android.graphics.PointF;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.map.listener.ControlListener;
import com.mibetro.midrive.base.map.listener.FilterListener;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.listener.RouteListener;
import com.mibetro.midrive.base.map.listener.SnapshotListener;
import com.mibetro.midrive.base.map.model.LatLng2;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.List;

public abstract class MapView2 extends BaseFragment {

    /**
     * Integer type codes. The defined values are 0, 1 and 3, with no constant for 2, so code that
     * switches over them should not assume a contiguous range.
     */
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_SATELLITE = 1;

    public static final int TYPE_NAVI = 3;

    /**
     * Provider names kept as plain strings, so any comparison against them must match their exact
     * spelling and case.
     */
    public static final String PROVIDER_GPS = "gps";
    public static final String PROVIDER_GAODE = "GAODE_LEIYIN";

    /**
     * Throws with the method name in the message, unlike the plain "Invalid interface" defaults,
     * which helps tell the failing call apart in a log.
     */
    public void zoomToSpan(List<WheelPathPoint> locationtList) {
        throw new RuntimeException("Invalid interface zoomToSpan");
    }

    public void drawPolyLine(List<WheelPathPoint> locationtList, boolean withMarker, int color, String pathTag) {
        throw new RuntimeException("Invalid interface drawPolyLine");
    }

    public void moveCamera(double latitude, double longitude) {
        throw new RuntimeException("Invalid interface");
    }

    public void moveCamera(double latitude, double longitude, float zoom) {
        throw new RuntimeException("Invalid interface");
    }

    public void setMapStateListener(MapStateListener listener) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * Rotation-only overloads. addMarker(90f) binds to this float version, while addMarker(90.0)
     * cannot narrow to float and so boxes to the Double version below. A subclass must override
     * whichever overload its callers actually reach.
     */
    public void addMarker(float rotation) {
        throw new RuntimeException("Invalid interface addMarker");
    }

    public void addMarker(String tag, LatLng2 latLng) {
        throw new RuntimeException("Invalid interface addMarker");
    }

    public void addMarker(String tag, float rotation) {
        throw new RuntimeException("Invalid interface addMarker");
    }


    /**
     * Full marker overload. Each addMarker variant throws on its own, so overriding this one does
     * not make the shorter forms work.
     */
    public void addMarker(String tag, boolean centerAnchor, LatLng2 latLng, View view, int imgDrawableId, float anchorX, float anchorY, float rotation) {
        throw new RuntimeException("Invalid interface addMarker");
    }

    public void addMarker(Double rotation) {
        throw new RuntimeException("Invalid interface addMarker");
    }

    public void setMarkerView(String tag, View view) {
        throw new RuntimeException("Invalid interface");
    }

    public void setCompassEnabled(boolean enabled) {
        throw new RuntimeException("Invalid interface");
    }

    public void setControlListener(ControlListener listener) {
        throw new RuntimeException("Invalid interface");
    }

    public void addInfoView(double latitude, double longitude, View view) {
        throw new RuntimeException("Invalid interface");
    }

    public void clearMap() {
        throw new RuntimeException("Invalid interface");
    }

    public void drawMultiPolyLine(List<WheelPathPoint> locations, List<List<WheelPathPoint>> overspeedLocations, boolean isSelected, double speed) {
        throw new RuntimeException("Invalid interface");
    }

    public void takeSnapshot(SnapshotListener listener) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * The second drawRoute adds scaleRate but does not delegate to this one, so both must be
     * overridden for both to work.
     */
    public void drawRoute(View startView, View endView, List<Pair<Double, Double>> latlngList, List<Integer> colorList, int lineWidth, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, String icon) {
        throw new RuntimeException("Invalid interface");
    }

    public void drawRoute(View startView, View endView, List<Pair<Double, Double>> latlngList, List<Integer> colorList, int lineWidth, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, String icon, float scaleRate) {
        throw new RuntimeException("Invalid interface");
    }

    public void setMapType(int mapType, boolean isShowTraffic) {
        throw new RuntimeException("Invalid interface");
    }

    public void setIcons(ImageView startImg, ImageView endImg) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * Empty by default rather than throwing, so a subclass that does not override it quietly shows
     * no marker text.
     */
    public void setMarkerInfo(String markerTag, PointF offsetPercent, String text, float textSize) {
    }

    public void setFilterListener(FilterListener listener) {
        throw new RuntimeException("Invalid interface");
    }

    public void bindEventListener(double latitude, double longitude, MapEventListener eventListener) {
        throw new RuntimeException("Invalid interface");
    }

    public void setOverlayView(View view) {
        throw new RuntimeException("Invalid interface");
    }

    public void searchRoute(double latitude, double longitude, RouteListener routeListener) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * Returns a coordinate for a screen point; the base version throws instead of returning null.
     */
    public LatLng2 screenToLatLng(double x, double y) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * Also an empty default, like setMarkerInfo, so an unimplemented call has no visible effect.
     */
    public void showMarkerView(String tag, View view, String type) {
    }
}
