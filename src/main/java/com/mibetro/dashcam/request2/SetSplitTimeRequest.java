/*
 * Sends the caller's value through ApiRequests.setSplitTime. The body is never read, and
 * parseResponse returns true for every reply.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetSplitTimeRequest extends BaseRequestCallback<Boolean> {

    public SetSplitTimeRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setSplitTime(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
