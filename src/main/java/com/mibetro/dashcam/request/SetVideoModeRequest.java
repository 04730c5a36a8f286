package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends the fixed noParamEquals URL. A "701" reply goes to onError and never reaches
 * parseResponse.
 */
public class SetVideoModeRequest extends BaseRequest<Boolean> {

    public SetVideoModeRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest() {

        URL url = CameraUrls.setVideoModeUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Only the exact reply "0\nOK\n" is true. Any trailing text after it gives false.
        return (response != null && response.equals("0\nOK\n"));
    }
}
