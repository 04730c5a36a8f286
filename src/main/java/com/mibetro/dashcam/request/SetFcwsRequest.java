package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends setFcwsUrl built from param. A "701" reply goes to onError and never reaches
 * parseResponse.
 */
public class SetFcwsRequest extends BaseRequest<Boolean> {

    public SetFcwsRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setFcwsUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // A prefix match: any reply beginning with "0\nOK\n" is true, and everything else is
        // false.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
