package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Builds its URL from setP1nUrl and param. A "701" reply becomes error -3 before parsing.
 */
public class SetP1nRequest extends BaseRequest<Boolean> {

    public SetP1nRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setP1nUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Only the "0\nOK\n" prefix is checked; what follows it is ignored.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
