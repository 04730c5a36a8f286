package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class WifiPasswordRequest extends BaseRequest<String> {

    public WifiPasswordRequest(Context context, ResponseListener<String> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        URL url = CameraUrls.getWifiPasswordUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public String parseResponse(String responseString) {
        if (!TextUtils.isEmpty(responseString) && responseString.startsWith("0\nOK\n")) {
            try {
                String key = CameraUrls.WIFI_PASSWORD_KEY + "=";
                // Returns null when the status lines or the key are missing. "=\nmore" gives "",
                // while a key with nothing after "=" at the very end of the reply gives null.
                return responseString.split(key)[1].split(System.getProperty("line.separator"))[0];
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
