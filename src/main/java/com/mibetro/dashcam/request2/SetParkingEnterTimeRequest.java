/*
 * Passes the params string to ApiRequests.setParkingEnterTime, executes the request and reports a
 * Boolean to the listener.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetParkingEnterTimeRequest extends BaseRequestCallback<Boolean> {

    public SetParkingEnterTimeRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void send(String params) {
        execute(ApiRequests.setParkingEnterTime(context, params));
    }

    @Override
    public Boolean parseResponse(String data) {
        // The reply body is not read, so the result is true for every response.
        return true;
    }
}
