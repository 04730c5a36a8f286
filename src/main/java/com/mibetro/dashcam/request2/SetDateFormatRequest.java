/*
 * Sends the caller's value through ApiRequests.setDateFormat. parseResponse returns true for every
 * reply, including a null or empty one, without reading it.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetDateFormatRequest extends BaseRequestCallback<Boolean> {

    public SetDateFormatRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setDateFormat(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
