/*
 * Passes the caller's params string to ApiRequests.enableOption and runs the request through
 * execute, so the listener receives a Boolean.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class EnableOptionRequest extends BaseRequestCallback<Boolean> {

    public EnableOptionRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void send(String params) {
        execute(ApiRequests.enableOption(context, params));
    }

    @Override
    public Boolean parseResponse(String data) {
        // The body is not inspected, so the listener gets true whatever the reply holds.
        return true;
    }
}
