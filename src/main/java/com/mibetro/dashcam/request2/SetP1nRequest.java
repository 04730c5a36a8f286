package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetP1nRequest extends BaseRequestCallback<Boolean> {
    public SetP1nRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * Sends the P1N setting. Any response is reported as true, whatever its body.
     */
    public void sendValue(String value) {
        execute(ApiRequests.setP1n(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }

}
