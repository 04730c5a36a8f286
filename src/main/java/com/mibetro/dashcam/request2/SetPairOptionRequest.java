/*
 * Holds two device calls that share one Boolean listener: setPairCode sends a network id with a
 * pair code, and setPairOption sends an option with an operation.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetPairOptionRequest extends BaseRequestCallback<Boolean> {

    public SetPairOptionRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void setPairCode(String netId, String pairCode) {
        execute(ApiRequests.pairCode(context, netId, pairCode));
    }

    public void setPairOption(String pairOption, String operation) {
        execute(ApiRequests.pairOption(context, pairOption, operation));
    }

    @Override
    public Boolean parseResponse(String data) {
        // Either call reports true for any reply, since data is ignored.
        return true;
    }
}
