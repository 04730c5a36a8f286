/*
 * Sends four strings, in the order given, through ApiRequests.setVoicePrompt. parseResponse
 * ignores the reply body and returns true for every reply, including null or empty.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetVoicePromptRequest extends BaseRequestCallback<Boolean> {

    public SetVoicePromptRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendQuad(String item1, String item2, String item3, String item4) {
        execute(ApiRequests.setVoicePrompt(context, item1, item2, item3, item4));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
