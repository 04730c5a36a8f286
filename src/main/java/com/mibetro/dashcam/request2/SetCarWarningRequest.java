/*
 * Sends the caller's value through ApiRequests.setCarWarning. parseResponse never reads the body
 * and returns true for every reply, whether null, empty or not.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetCarWarningRequest extends BaseRequestCallback<Boolean> {

    public SetCarWarningRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setCarWarning(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
