/*
 * Sends a parameterless command URL to the camera and reports whether the reply begins with the OK
 * status.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class NoParamOkRequest extends BaseRequest<Boolean> {

    public NoParamOkRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest() {

        URL url = CameraUrls.noParamOkUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Only a body starting with "0\nOK\n" counts as true. Any other body gives false, while
        // 701 never reaches this point because BaseRequest reports it as an error first.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
