package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends the fixed noParamEqualsB URL. A "701" reply is an error, not false.
 */
public class CloseSessionRequest extends BaseRequest<Boolean> {

    public CloseSessionRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest() {

        URL url = CameraUrls.closeSessionUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // An exact match is required: "0\nOK\n" with anything appended counts as false.
        return (response != null && response.equals("0\nOK\n"));
    }
}
