package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Builds its URL from paramOkHUrl and param. A "701" reply becomes error -3 before parsing.
 */
public class ParamOkRequestH extends BaseRequest<Boolean> {

    public ParamOkRequestH(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.paramOkHUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Only the "0\nOK\n" prefix is checked; what follows it is ignored.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
