package com.mibetro.dashcam.request;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * Sends the value through the set-value URL. Only a reply starting with "0\nOK\n" gives true; null
 * or any other reply gives false.
 */
public class SetTimelapseRequest extends BaseRequest<Boolean> {

    public SetTimelapseRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void applyValue(String value) {
        URL url = CameraUrls.setTimelapseUrl(context, value);
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String originResponse) {
        if (originResponse != null && originResponse.startsWith("0\nOK\n")) {
            return true;
        }
        return false;
    }
}
