/*
 * Sends the reset-option command built by ApiRequests.resetOption and reports a Boolean to the
 * listener.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class ResetOptionRequest extends BaseRequestCallback<Boolean> {

    public ResetOptionRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void query() {
        execute(ApiRequests.resetOption(context));
    }

    @Override
    public Boolean parseResponse(String data) {
        // The body is ignored, so every reply is reported as true.
        return true;
    }
}
