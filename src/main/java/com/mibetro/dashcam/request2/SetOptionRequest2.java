/*
 * setOption forwards its value to ApiRequests.setParkingEnterTime; since parseResponse runs only
 * for ResultCode "0", true marks success and failures come through onError.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetOptionRequest2 extends BaseRequestCallback<Boolean> {

    public SetOptionRequest2(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void setOption(String value) {
        execute(ApiRequests.setParkingEnterTime(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
