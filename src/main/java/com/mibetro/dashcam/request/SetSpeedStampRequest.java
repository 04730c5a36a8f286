package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class SetSpeedStampRequest extends BaseRequest<Boolean> {

    public SetSpeedStampRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void send(String flag) {
        URL url = CameraUrls.setSpeedStampUrl(context, flag);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String responseString) {
        // True only when the reply starts with the "0", "OK" status lines. A null or any other
        // reply gives false, never null, and the body is ignored.
        if (responseString != null && responseString.startsWith("0\nOK\n")) {
            return true;
        }
        return false;
    }
}
