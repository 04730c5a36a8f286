package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * param is passed to setTimeStampUrl unchanged. A "701" reply is reported through onError as -3.
 */
public class SetTimeStampRequest extends BaseRequest<Boolean> {

    public SetTimeStampRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setTimeStampUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Matches the prefix "0\nOK\n" only, so extra text after it still gives true.
        return (response != null && response.startsWith("0\nOK\n"));
    }

}
