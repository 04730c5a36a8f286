/*
 * Asks the camera to format its SD card and reports true only when the reply begins with
 * "0\nOK\n".
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class FormatSdRequest extends BaseRequest<Boolean> {
    public FormatSdRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendDefaultRequest() {
        URL url = CameraUrls.formatSdUrl(context);
        // A null URL is swapped for an empty string, so the queue is never handed null.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // A null reply, or any reply with a different prefix, gives false.
        return response != null && response.startsWith("0\nOK\n");
    }
}
