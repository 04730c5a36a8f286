/*
 * Sends the caller's value through ApiRequests.setScreenSleepTime. parseResponse never reads the
 * reply body and returns true for every reply, null or empty included.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetScreenSleepTimeRequest extends BaseRequestCallback<Boolean> {

    public SetScreenSleepTimeRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setScreenSleepTime(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
