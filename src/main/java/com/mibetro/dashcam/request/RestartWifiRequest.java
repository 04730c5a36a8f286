/*
 * Asks the camera to restart its Wi-Fi and reports true only when the reply begins with "0\nOK\n".
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class RestartWifiRequest extends BaseRequest<Boolean> {

    public RestartWifiRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendDefaultRequest() {
        URL url = CameraUrls.restartWifiUrl(context);
        // A null URL is swapped for an empty string, so the queue is never handed null.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // TextUtils.isEmpty covers both null and "", so either gives false.
        return !TextUtils.isEmpty(response) && response.startsWith("0\nOK\n");
    }
}
