/*
 * Sends the status request built by ApiRequests through the inherited execute, and turns any
 * response that reaches parseResponse into true, whatever the response contains.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class BooleanUploadTask extends BaseRequestCallback<Boolean> {
    public BooleanUploadTask(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void requestStatus() {
        execute(ApiRequests.buildStatusRequest(context));
    }


    @Override
    public Boolean parseResponse(String response) {
        return true;
    }

}
