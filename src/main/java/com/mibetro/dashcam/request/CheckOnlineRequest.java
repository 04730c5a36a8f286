/*
 * Sends a GET to the check-online URL through the base request queue and turns the raw reply text
 * into a Boolean.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class CheckOnlineRequest extends BaseRequest<Boolean> {
    public CheckOnlineRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendDefaultRequest() {
        URL url = CameraUrls.getCheckOnlineUrl(context);
        // A null URL is swapped for an empty string, so the queue is never handed null.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // Only null or a reply exactly equal to this literal gives false; any other text, even
        // empty, gives true.
        return response != null && !response.equals("709\n???\n");
    }
}
