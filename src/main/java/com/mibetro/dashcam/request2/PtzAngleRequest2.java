/*
 * Sends the q and data pair through ApiRequests.ptzCommand and parses the unwrapped Result into a
 * PTZAngle.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class PtzAngleRequest2 extends BaseRequestCallback<PTZAngle> {

    public PtzAngleRequest2(Context context, ResponseListener<PTZAngle> callback) {
        super(context, callback);
    }

    public void sendPtzCommand(String q, String data) {
        execute(ApiRequests.ptzCommand(context, q, data));
    }
    @Override
    public PTZAngle parseResponse(String response) {
        // Only a null Result short-circuits to null; an empty string is handed to JsonUtil as it
        // is.
        if (response != null) {
            return JsonUtil.fromJson(response, PTZAngle.class);
        }
        return null;
    }
}
