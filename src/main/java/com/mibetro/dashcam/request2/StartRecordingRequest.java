/*
 * Tells the device to start recording, using a custom Volley retry policy instead of the plain
 * execute path.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

public class StartRecordingRequest extends BaseRequestCallback<Boolean> {

    public StartRecordingRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void query() {
        // The policy sets a 16000 ms timeout, zero retries and a backoff multiplier of 1, so the
        // request gets a single attempt lasting up to 16 seconds.
        executeWithRetry(ApiRequests.startRecording(context), new DefaultRetryPolicy(16000, 0, 1));
    }

    @Override
    public Boolean parseResponse(String data) {
        // Any reply body counts as true.
        return true;
    }
}
