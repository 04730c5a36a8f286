/*
 * Sends the caller's value through ApiRequests.setScreenSaverTime. parseResponse ignores the body
 * and returns true for every reply, so no device data reaches the listener.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetScreenSaverTimeRequest extends BaseRequestCallback<Boolean> {

    public SetScreenSaverTimeRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setScreenSaverTime(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
