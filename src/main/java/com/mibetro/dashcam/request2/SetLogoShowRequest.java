/*
 * Sends the caller's value through ApiRequests.setLogoShow. parseResponse returns true for every
 * reply without reading the body.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetLogoShowRequest extends BaseRequestCallback<Boolean> {

    public SetLogoShowRequest(Context context, ResponseListener responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setLogoShow(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
