/*
 * Sends a PTZ angle to the device through ApiRequests.setPtzAngle and parses the reply into
 * PTZAngle with JsonUtil.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * This API is used to retrieve ptz angle
 */

public class GetPtzAngle extends BaseRequestCallback<PTZAngle> {

    public GetPtzAngle(Context context, ResponseListener<PTZAngle> responseListener) {
        super(context, responseListener);
    }

    public void sendAngle(int ptzAngle) {
        // The int angle is sent as its decimal string; for example, 90 becomes "90".
        execute(ApiRequests.setPtzAngle(context, String.valueOf(ptzAngle)));
    }

    @Override
    public PTZAngle parseResponse(String response) {
        // Only null is screened here, so an empty body still reaches JsonUtil.fromJson.
        return response != null ? JsonUtil.fromJson(response, PTZAngle.class) : null;
    }
}
