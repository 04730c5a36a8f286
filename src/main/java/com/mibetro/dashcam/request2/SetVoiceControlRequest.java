package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetVoiceControlRequest extends BaseRequestCallback<Boolean> {
    public SetVoiceControlRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * Sends the voice-control setting. Any response is reported as true, whatever its body.
     */
    public void sendValue(String value) {
        execute(ApiRequests.setVoiceControl(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }

}
