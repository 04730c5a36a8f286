package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends the fixed noParamEqualsD URL. A "701" reply is reported as error -3.
 */
public class FactoryResetRequest extends BaseRequest<Boolean> {

    public FactoryResetRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest() {

        URL url = CameraUrls.factoryResetUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Whole-string comparison: "0\nOK\n" gives true, and any other text, including extra
        // lines, gives false.
        return (response != null && response.equals("0\nOK\n"));
    }
}
