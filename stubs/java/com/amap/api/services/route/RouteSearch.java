package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the AMap search SDK (the served one only asks AMap's web service, which needs a
 * key and a network the runs here do not have). With no road data, a walking route is the
 * straight line between its two points: its length is their distance on the ground and its time
 * that length at a walking pace of 1.2 m/s. Answers come on the main thread.
 */
public class RouteSearch {
    private static final double WALK_SPEED = 1.2;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        float[] distance = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), distance);
        WalkStep step = new WalkStep(Arrays.asList(from, to));
        WalkPath path = new WalkPath(distance[0], Math.round(distance[0] / WALK_SPEED), Collections.singletonList(step));
        final WalkRouteResult result = new WalkRouteResult(new ArrayList<>(Collections.singletonList(path)), from, to);
        final OnRouteSearchListener l = listener;
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onWalkRouteSearched(result, SearchCallbacks.CODE_OK);
                }
            }
        });
    }
}
