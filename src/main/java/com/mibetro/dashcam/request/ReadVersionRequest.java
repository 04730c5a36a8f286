/*
 * Reads the value stored under CameraUrls.KEY_VERSION from the camera at the given ip and returns
 * it as text, or a special marker, or null.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class ReadVersionRequest extends BaseRequest<String> {
    public ReadVersionRequest(Context context, ResponseListener<String> listener) {
        super(context, listener);
    }

    public void sendRequest(String ip) {
        URL url = CameraUrls.getReadVersionUrl(context, ip);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public String parseResponse(String response) {
        if (response != null && response.startsWith("0\nOK\n")) {
            try {
                // Takes the text after the first "KEY=" up to the line separator; if the key is
                // missing, index 1 is out of range, and that exception is caught and gives null.
                String str = response.split(CameraUrls.KEY_VERSION + "=")[1];
                return str.split(System.getProperty("line.separator"))[0];
            } catch (Exception e) {
                return null;
            }
        } else if (response != null && response.startsWith("703\n")) {
            return "703";
        } else {
            return null;
        }
    }
}
