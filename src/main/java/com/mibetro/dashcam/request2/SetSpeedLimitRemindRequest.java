/*
 * setMode forwards the mode to ApiRequests.setSpeedLimitRemind; the Result is ignored, so the
 * listener gets true on ResultCode "0" and failures come through onError.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetSpeedLimitRemindRequest extends BaseRequestCallback<Boolean> {

    public SetSpeedLimitRemindRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void setMode(String mode) {
        execute(ApiRequests.setSpeedLimitRemind(context, mode));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
