/*
 * Receives path data loaded from a file and draws it on the owning activity's map. The loader may
 * call it from a worker thread, so only the points field is set directly and all view work is
 * posted to the UI thread.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.graphics.Color;
import android.view.View;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.ArrayList;
import java.util.List;

class ActivityPathCallback implements WheelPathLoader.FileLoadListener {
    final WheelPathRouteAnimateActivity activity;

    ActivityPathCallback(WheelPathRouteAnimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(List<WheelPathPoint> points, List<List<WheelPathPoint>> list, Float maxDistance) {
        activity.pathPoints = points;
        activity.runOnUiThread(() -> {
            // Each segment is followed by a two-point link from its last point to the next
            // segment's first, so three loaded segments give five pathSegments entries in this
            // order: segment, link, segment, link, segment. A later replay then also covers the
            // gaps between segments.
            for (int i = 0; i < list.size(); i++) {
                List<WheelPathPoint> pointList = list.get(i);
                activity.pathSegments.add(pointList);
                activity.mapView.drawPolyLine(pointList, false, Color.parseColor("#32BAC0"), "gps");
                if (i + 1 < list.size()) {
                    // Link the end of this segment to the start of the next one
                    List<WheelPathPoint> nextList = list.get(i + 1);
                    List<WheelPathPoint> linkPoints = new ArrayList<>();
                    linkPoints.add(pointList.get(pointList.size() - 1));
                    linkPoints.add(nextList.get(0));
                    activity.pathSegments.add(linkPoints);
                    activity.mapView.drawPolyLine(linkPoints, true, Color.parseColor("#32BAC0"), "gps");
                }
            }
            // With no points there is nothing to frame, so the map is not zoomed, no marker is
            // added and the start button stays hidden.
            if (points.size() != 0) {
                activity.mapView.zoomToSpan(points);
                activity.mapView.addMarker(activity.pathData.getDistance());
                activity.mapView.setMapType(activity.mapStyle, activity.showKmMarker);
                activity.startButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onError(String message) {
        activity.runOnUiThread(() -> activity.showSnack(message));
    }
}
