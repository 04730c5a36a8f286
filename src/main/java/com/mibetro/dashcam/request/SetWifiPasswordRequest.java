package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class SetWifiPasswordRequest extends BaseRequest<Boolean> {
    public SetWifiPasswordRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String ip) {
        URL url = CameraUrls.setWifiPasswordUrl(context, ip);
        // A null URL is still queued, as an empty string.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // The empty check comes first, so null and "" both give false.
        return !TextUtils.isEmpty(response) && response.startsWith("0\nOK\n");
    }

}
