package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Builds its URL from setGSensorUrl and param. A "701" reply ends in onError before parsing.
 */
public class SetGSensorRequest extends BaseRequest<Boolean> {

    public SetGSensorRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setGSensorUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // True when the reply starts with "0\nOK\n", so trailing lines are ignored. Other replies
        // are false.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
