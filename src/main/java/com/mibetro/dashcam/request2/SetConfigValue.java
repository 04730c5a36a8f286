/*
 * Sends the caller's value through ApiRequests.setConfigValue. The reply body is ignored, and
 * parseResponse hands true to the listener for every reply.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetConfigValue extends BaseRequestCallback<Boolean> {

    public SetConfigValue(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setConfigValue(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
