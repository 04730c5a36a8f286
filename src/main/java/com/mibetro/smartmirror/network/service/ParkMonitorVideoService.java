/*
 * Fetches one park monitor video by id, posting it in a token request and mapping resultBodyObject
 * onto a ParkMonitorVideo for the listener.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.ParkMonitorVideo;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.PARK_MONITOR_VIDEO_PATH;

public class ParkMonitorVideoService extends ApiResponseListener<ParkMonitorVideo> {

    public ParkMonitorVideoService(Context context, ResponseListener<ParkMonitorVideo> listener) {
        super(context, listener);
    }

    public void getParkMonitorVideo(String videoId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("videoId", videoId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + PARK_MONITOR_VIDEO_PATH, requestBody.toString(), this);

    }

    @Override
    public ParkMonitorVideo parse(JSONObject response) {
        // When resultBodyObject is absent, optString gives an empty string and fastjson turns that
        // into null, so callers must handle a null video.
        return JSON.parseObject(response.optString("resultBodyObject"), ParkMonitorVideo.class);
    }

}
