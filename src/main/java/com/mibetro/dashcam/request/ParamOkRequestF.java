package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

/**
 * param is passed to paramOkFUrl unchanged. A "701" reply is reported through onError as -3.
 */
public class ParamOkRequestF extends BaseRequest<Boolean> {

    public ParamOkRequestF(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void sendRequest(String param) {

        URL url = CameraUrls.paramOkFUrl(context, param);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {

        // Matches the prefix "0\nOK\n" only, so extra text after it still gives true.
        return (response != null && response.startsWith("0\nOK\n"));
    }

}
