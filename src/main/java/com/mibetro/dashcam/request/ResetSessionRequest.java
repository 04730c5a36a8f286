package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * Sends the fixed noParamEqualsC URL. A "701" reply ends in onError before parsing.
 */
public class ResetSessionRequest extends BaseRequest<Boolean> {

    public ResetSessionRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest() {

        URL url = CameraUrls.resetSessionUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // True only for exactly "0\nOK\n". A longer reply that starts the same way is false.
        return (response != null && response.equals("0\nOK\n"));
    }
}
