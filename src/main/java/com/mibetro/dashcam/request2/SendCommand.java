/*
 * Fires the request built by ApiRequests.sendCommand, which takes no parameters. parseResponse
 * ignores the body and returns true for every reply, including an empty one.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SendCommand extends BaseRequestCallback<Boolean> {

    public SendCommand(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.sendCommand(context));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
