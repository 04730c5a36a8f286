package com.mibetro.dashcam.request;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetSpeedUnitRequest extends BaseRequest<Boolean> {
    public SetSpeedUnitRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    /**
     * Sends the value through the set-param URL. The result is true only for a reply starting with
     * "0\nOK\n"; null or anything else gives false.
     */
    public void applyValue(String value) {
        URL url = CameraUrls.setSpeedUnitUrl(context, value);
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
