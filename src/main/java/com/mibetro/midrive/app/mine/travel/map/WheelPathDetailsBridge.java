/*
 * Draws a trip that WheelPathLoader parsed from a file onto the details screen, and turns load
 * failures into a snackbar. Every callback hops to the UI thread before it touches the activity's
 * fields and views.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.graphics.Color;
import android.view.View;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own and writes its results straight into the activity's fields.
 */
class WheelPathDetailsBridge implements WheelPathLoader.FileLoadListener {

    final WheelPathDetailsActivity activity;

    WheelPathDetailsBridge(WheelPathDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(List<WheelPathPoint> calPoints, List<List<WheelPathPoint>> calSegments, Float longMaxSpeed) {
        // All the work runs on the UI thread because it touches views and fields that the activity
        // reads there.
        activity.runOnUiThread(() -> {
            activity.pathPoints=calPoints;
            activity.maxSpeed = longMaxSpeed;
            for (int i=0;i<calSegments.size();i++){
                List<WheelPathPoint> segment = calSegments.get(i);
                activity.mapView.drawPolyLine(segment, false, Color.parseColor("#32BAC0"),"gps");
                // Segments from the loader are never empty, so get(size-1) and get(0) are valid.
                // Three segments give three solid lines and two dashed joins.
                if(i<calSegments.size()-1){
                    //用虚线连接相邻两段
                    List<WheelPathPoint> nextSegment = calSegments.get(i+1);
                    ArrayList<WheelPathPoint> path=new ArrayList<>();
                    path.add(segment.get(segment.size()-1));
                    path.add(nextSegment.get(0));
                    activity.mapView.drawPolyLine(path,true,Color.parseColor("#32BAC0"),"gps");
                }
            }
            // If the path is empty, there is nothing to zoom to and no marker to place, but the
            // style button and stats are still updated.
            if(activity.pathPoints.size()!=0){
                activity.mapView.zoomToSpan(activity.pathPoints);
                activity.mapView.addMarker(activity.pathInfo.getDistance());
                activity.startAnimationButton.setVisibility(View.VISIBLE);
            }
            activity.mapStyleButton.setVisibility(View.VISIBLE);

            // Called last so that it sees the pathPoints and maxSpeed assigned above.
            activity.updateStats();
        });
    }

    @Override
    public void onError(String errorMsg) {
        activity.runOnUiThread(() -> activity.showSnack(errorMsg));
    }
}
