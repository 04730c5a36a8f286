/*
 * Pages through a device's park monitor videos, PAGE_SIZE (20) at a time.
 * loadLatestParkMonitorVideos sends no lastTs, while loadParkMonitorVideos adds the lastTs value
 * the caller passes, leaving it to the server to decide which items follow it. Both methods post
 * to the same path and report to the same listener. parse turns resultBodyObject into a list of
 * ParkMonitorVideo.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.ParkMonitorVideo;

import java.util.List;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.PARK_MONITOR_VIDEO_LIST_PATH;

public class ParkMonitorVideoListService extends ApiResponseListener<List<ParkMonitorVideo>> {

    public static final int PAGE_SIZE = 20;

    public ParkMonitorVideoListService(Context context, ResponseListener<List<ParkMonitorVideo>> listener) {
        super(context, listener);
    }

    public void loadParkMonitorVideos(long lastTs, String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("pageCount", PAGE_SIZE);
        // lastTs and pageCount are added as numbers here, unlike TripListService, which converts
        // them to strings first.
        requestBody.addParam("lastTs", lastTs);
        requestBody.addParam("deviceId", deviceId);

        getDefaultOptions().postBody(configProvider.getBaseUrl() + PARK_MONITOR_VIDEO_LIST_PATH, requestBody.toString(), this);

    }

    public void loadLatestParkMonitorVideos(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("pageCount", PAGE_SIZE);
        requestBody.addParam("deviceId", deviceId);

        getDefaultOptions().postBody(configProvider.getBaseUrl() + PARK_MONITOR_VIDEO_LIST_PATH, requestBody.toString(), this);

    }

    @Override
    public List<ParkMonitorVideo> parse(JSONObject response) {
        // JSON.parseArray returns null for an empty string, so a missing resultBodyObject gives
        // the listener null rather than an empty list.
        return JSON.parseArray(response.optString("resultBodyObject"), ParkMonitorVideo.class);
    }

}
