package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * param goes to paramOkBUrl unchanged. A "701" reply is reported as error -3, not as false.
 */
public class ParamOkRequestB extends BaseRequest<Boolean> {

    public ParamOkRequestB(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.paramOkBUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // A reply only has to begin with "0\nOK\n"; text after it does not change the result.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
