/*
 * Passes a boolean straight to ApiRequests.setFlag and sends the result. parseResponse ignores the
 * reply body and always returns true.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetFlag extends BaseRequestCallback<Boolean> {

    public SetFlag(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendFlag(boolean value) {
        execute(ApiRequests.setFlag(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
