/*
 * Fetches one page of track points for a trip within a time window and decodes them into a
 * TrackPointList. Parsing is done by hand with org.json. total and size are read as Integers. Each
 * point arrives as a four-element array rather than an object.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.mibetro.electricscooter.model.TrackPoint;
import com.mibetro.electricscooter.model.TrackPointList;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackPointsService extends ApiResponseListener<TrackPointList> {

    public TrackPointsService(Context context, ResponseListener<TrackPointList> responseListener) {
        super(context, responseListener);
    }

    /**
     * The numeric timestamps and pageIndex are added as numbers, unlike TripListService, which
     * sends its paging values as strings.
     */
    public void requestTrackPoints(String deviceId, String tripId, long startTimestamp, long endTimestamp, int pageIndex) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("tripId", tripId);
        requestBody.addParam("startTimestamp", startTimestamp);
        requestBody.addParam("endTimestamp", endTimestamp);
        requestBody.addParam("pageIndex", pageIndex);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/carpositionApi/getHistoryDeviceTrackWithTripId",
                requestBody.toString(), this);
    }

    @Override
    public TrackPointList parse(JSONObject jbody) {
        TrackPointList trackPointList = null;
        try {
            // The list exists before any parsing, so a JSONException still returns an object. A
            // missing or malformed body gives an empty TrackPointList. A failure inside the points
            // loop gives one with total and size set but no points list.
            trackPointList = new TrackPointList();
            JSONObject jobj = new JSONObject(jbody.optString("resultBodyObject"));
            // opt returns the raw value, so these casts require total and size to arrive as JSON
            // integers.
            trackPointList.setTotal((Integer) jobj.opt("total"));
            trackPointList.setSize((Integer) jobj.opt("size"));
            JSONArray pointsArray = jobj.optJSONArray("points");
            // A null points array is treated as zero points, so the result then carries an empty
            // list.
            List<TrackPoint> points = new ArrayList<>();
            // Each point is an array of [lon, lat, ts, speed]
            for (int i = 0; pointsArray != null && i < pointsArray.length() ; i ++) {
                // getJSONArray and the typed getters throw if an entry is not shaped as expected,
                // which abandons the rest of the loop through the catch below.
                JSONArray pointJsonArray = pointsArray.getJSONArray(i);
                // Entries of any other length are skipped. For example, [10.5, 20.25, 1000, 3.0]
                // becomes lon 10.5, lat 20.25, ts 1000 and speed 3.0, while a three-element entry
                // is dropped.
                if (pointJsonArray.length() == 4) {
                    TrackPoint point = new TrackPoint();
                    point.setLon(pointJsonArray.getDouble(0));
                    point.setLat(pointJsonArray.getDouble(1));
                    point.setTs(pointJsonArray.getLong(2));
                    point.setSpeed(pointJsonArray.getDouble(3));
                    points.add(point);
                }
            }
            trackPointList.setPoints(points);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trackPointList;
    }


}
