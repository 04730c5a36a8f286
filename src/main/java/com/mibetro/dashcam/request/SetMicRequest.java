package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends setMicUrl with param. A "701" reply goes to onError and never reaches parseResponse.
 */
public class SetMicRequest extends BaseRequest<Boolean> {

    public SetMicRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setMicUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // True whenever the reply begins with "0\nOK\n". Anything else, however close, is false.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
