/*
 * Sends one GET to the camera's confirm URL through the request queue; a null URL from CameraUrls
 * is queued as an empty string.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class ConfirmRequest extends BaseRequest<Boolean> {
    public ConfirmRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendConfirm() {
        URL url = CameraUrls.confirmUrl(context);
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String originResponse) {
        // Only a reply starting with the "0\nOK\n" status block gives true; a null reply or any
        // other prefix gives false.
        if (originResponse != null && originResponse.startsWith("0\nOK\n")) {
            return true;
        }
        return false;
    }
}
