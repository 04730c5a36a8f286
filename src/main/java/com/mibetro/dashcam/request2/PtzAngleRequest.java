/*
 * Queries the PTZ angle from the device and converts the JSON reply to PTZAngle with JsonUtil.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class PtzAngleRequest extends BaseRequestCallback<PTZAngle> {

    public PtzAngleRequest(Context context, ResponseListener<PTZAngle> responseListener) {
        super(context, responseListener);
    }

    public void query() {
        execute(ApiRequests.getPtzAngle(context));
    }

    @Override
    public PTZAngle parseResponse(String data) {
        // Only null skips parsing; unlike most request classes here, an empty string is still
        // handed to JsonUtil.fromJson.
        if (data != null) {
            return JsonUtil.fromJson(data, PTZAngle.class);
        }
        return null;
    }
}
