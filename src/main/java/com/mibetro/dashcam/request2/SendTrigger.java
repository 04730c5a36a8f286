/*
 * Fires the request built by ApiRequests.sendTrigger, which takes no parameters. Every reply,
 * whatever its body, parses to true for the listener.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SendTrigger extends BaseRequestCallback<Boolean> {

    public SendTrigger(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.sendTrigger(context));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
