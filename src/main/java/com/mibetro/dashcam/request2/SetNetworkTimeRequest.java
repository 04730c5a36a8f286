/*
 * Sends the caller's value through ApiRequests.setNetworkTime. The reply body is not read, and
 * every reply parses to true for the listener.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetNetworkTimeRequest extends BaseRequestCallback<Boolean> {

    public SetNetworkTimeRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setNetworkTime(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
