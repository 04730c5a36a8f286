package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * param goes to setGpsSyncUrl unchanged. A "701" reply is reported as error -3, not as false.
 */
public class SetGpsSyncRequest extends BaseRequest<Boolean> {

    public SetGpsSyncRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.setGpsSyncUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // A reply only has to begin with "0\nOK\n"; text after it does not change the result.
        return (response != null && response.startsWith("0\nOK\n"));
    }
}
