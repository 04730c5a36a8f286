/*
 * Sends the caller's value through ApiRequests.setSoundEnable. Every reply parses to true without
 * its body being read.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetSoundEnableRequest extends BaseRequestCallback<Boolean> {

    public SetSoundEnableRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setSoundEnable(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
