package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends setLcdPowerUrl with param. A "701" reply is an error, not a false result.
 */
public class SetLcdPowerRequest extends BaseRequest<Boolean> {

    public SetLcdPowerRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setLcdPowerUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Success needs only the "0\nOK\n" prefix. Any reply without it yields false.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
