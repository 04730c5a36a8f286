/*
 * Sends the caller's value through ApiRequests.setWatermark. The reply body is never read, and
 * every reply parses to true.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetWatermarkRequest extends BaseRequestCallback<Boolean> {

    public SetWatermarkRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setWatermark(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
