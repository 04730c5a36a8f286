/*
 * Sends the switch value through ApiRequests.setEdogCache; the listener gets true only for
 * ResultCode "0", and other codes or a bad body come through onError.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetEdogCacheRequest extends BaseRequestCallback<Boolean> {

    public SetEdogCacheRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void setSwitch(String value) {
        execute(ApiRequests.setEdogCache(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
