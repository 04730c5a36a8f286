/*
 * Sends one GET to the camera's action URL through the shared request queue and turns the reply
 * into a Boolean for the listener.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class ActionRequest extends BaseRequest<Boolean> {

    public ActionRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendAction() {
        URL url = CameraUrls.actionUrl(context);
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String originResponse) {
        // Success means the reply begins with exactly "0\nOK\n"; null, "1\nERR\n" or any other
        // text gives false.
        if (originResponse != null && originResponse.startsWith("0\nOK\n")) {
            return true;
        }
        return false;
    }
}
