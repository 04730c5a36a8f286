/*
 * Deletes one park monitor video by posting its id, and parse reports the server's
 * resultBodyObject to the listener as a boolean.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.DELETE_PARK_MONITOR_VIDEO_PATH;

public class DeleteParkMonitorVideoService extends ApiResponseListener<Boolean> {

    public DeleteParkMonitorVideoService(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteParkMonitorVideo(String videoId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("videoId", videoId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + DELETE_PARK_MONITOR_VIDEO_PATH, requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject response) {
        // optBoolean gives false when resultBodyObject is missing or is not a boolean or the text
        // true, so only an explicit true reports success.
        return response.optBoolean("resultBodyObject");
    }
}
