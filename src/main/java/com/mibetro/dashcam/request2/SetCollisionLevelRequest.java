/*
 * Sends the value through ApiRequests.setCollisionLevel; parseResponse ignores the Result because
 * it runs only on ResultCode "0", so success means true and every failure arrives through onError.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetCollisionLevelRequest extends BaseRequestCallback<Boolean> {

    public SetCollisionLevelRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void setFlag(String value) {
        execute(ApiRequests.setCollisionLevel(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
