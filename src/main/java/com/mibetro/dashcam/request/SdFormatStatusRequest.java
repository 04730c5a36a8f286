/*
 * Reads the value stored under CameraUrls.SD_FORMAT_KEY from the camera and returns it as text, or
 * null when the reply is missing, lacks the "0\nOK\n" prefix, or has no such key.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class SdFormatStatusRequest extends BaseRequest<String> {

    public SdFormatStatusRequest(Context context, ResponseListener<String> listener) {
        super(context, listener);
    }

    public void sendDefaultRequest() {
        URL url = CameraUrls.getSdFormatStatusUrl(context);
        // A null URL is swapped for an empty string, so the queue is never handed null.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public String parseResponse(String response) {
        if (response != null && response.startsWith("0\nOK\n")) {
            try {
                // For a line SD_FORMAT_KEY=abc the result is abc; the text stops at the next line
                // break.
                String str = response.split(CameraUrls.SD_FORMAT_KEY + "=")[1];
                return str.split(System.getProperty("line.separator"))[0];
            } catch (Exception e) {
                // A missing key makes index 1 out of range; that exception is caught here and
                // gives null.
                return null;
            }
        } else {
            // A null reply or one with another prefix gives null, the same as a missing key, so
            // the listener cannot tell these cases apart.
            return null;
        }
    }
}
