package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends setLdwsUrl with param. A "701" reply never reaches parseResponse and goes to onError
 * instead.
 */
public class SetLdwsRequest extends BaseRequest<Boolean> {

    public SetLdwsRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setLdwsUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // A prefix check on "0\nOK\n": longer replies with that start count as success.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
