/*
 * Sends the caller's value through ApiRequests.setVoiceLanguage. parseResponse returns true for
 * every reply whatever its body, so the listener receives no device data.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetVoiceLanguageRequest extends BaseRequestCallback<Boolean> {

    public SetVoiceLanguageRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setVoiceLanguage(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
