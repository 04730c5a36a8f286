/*
 * Sends one of four option settings, each through its own ApiRequests builder. All four share one
 * listener and one parseResponse, which returns true for any reply, so the listener cannot tell
 * which option answered.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetFourOptions extends BaseRequestCallback<Boolean> {

    public SetFourOptions(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    /**
     * sendValue sets the first option, and sendValueTwo through sendValueFour map to the second,
     * third and fourth builders in that order.
     */
    public void sendValue(String value) {
        execute(ApiRequests.setFirstOption(context, value));
    }

    public void sendValueTwo(String value) {
        execute(ApiRequests.setSecondOption(context, value));
    }

    public void sendValueThree(String value) {
        execute(ApiRequests.setThirdOption(context, value));
    }

    public void sendValueFour(String value) {
        execute(ApiRequests.setFourthOption(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
