/*
 * Sends a device id, a monitor session id and a coordinate pair to the endpoint that resets the
 * monitor position. parse reduces the reply to a Boolean for the listener.
 */
package com.mibetro.electricscooter.service.device;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 重置监控会话定位位置
 */

public class ResetMonitorPositionService extends ApiResponseListener<Boolean> {

    public ResetMonitorPositionService(final Context context, final ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void resetMonitorPosition(String deviceId, String monitorSessionId, double lng, double lat) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        builder.addParam("monitorSessionId", monitorSessionId);
        // Longitude and latitude are sent under coordinatesLng and coordinatesLat as doubles.
        builder.addParam("coordinatesLng", lng);
        builder.addParam("coordinatesLat", lat);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/resetMonitorPosition",
                builder.toString(), ResetMonitorPositionService.this);
    }

    @Override
    public Boolean parse(JSONObject object) {
        return object.optBoolean("resultBodyObject");
    }
}
