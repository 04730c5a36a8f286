package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

public class SetVideoCodecRequest extends BaseRequestCallback<Boolean> {
    public SetVideoCodecRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * Sends the video codec with a 20 s timeout and no retries. The result is always true
     * once a response arrives.
     */
    public void sendValue(String value) {
        executeWithRetry(ApiRequests.setVideoCodec(context, value), new DefaultRetryPolicy(20000, 0, 1f));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
