/*
 * Fires the request built by ApiRequests.sendAction, which takes no parameters. parseResponse
 * never reads the body and returns true for every reply.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SendAction extends BaseRequestCallback<Boolean> {

    public SendAction(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.sendAction(context));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
