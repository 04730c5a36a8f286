/*
 * Sends the caller's value through ApiRequests.setSpeedUnit. parseResponse ignores the reply body
 * and returns true for every reply, including an empty one.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetSpeedUnitRequest extends BaseRequestCallback<Boolean> {

    public SetSpeedUnitRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setSpeedUnit(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
