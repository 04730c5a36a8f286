/*
 * Sends the q and data pair through ApiRequests.setPair; the listener gets true only for
 * ResultCode "0", and every other reply is reported through onError.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetPairRequest extends BaseRequestCallback<Boolean> {

    public SetPairRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void sendPair(String q, String data) {
        execute(ApiRequests.setPair(context, q, data));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
