/*
 * Sends the fixed camera commands "exit" or "ON" through CameraUrls.commandUrl and reports to the
 * listener whether the camera acknowledged them.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SimpleCommandRequest extends BaseRequest<Boolean> {
    public SimpleCommandRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendExit() {
        URL url = CameraUrls.commandUrl(context, "exit");
        // A null URL is queued as an empty string rather than skipped.
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    public void sendOn() {
        URL url = CameraUrls.commandUrl(context, "ON");
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String originResponse) {
        // Acknowledged means the reply begins with "0\nOK\n"; null or any other reply gives false.
        if (originResponse != null && originResponse.startsWith("0\nOK\n")) {
            return true;
        }
        return false;
    }
}
