/*
 * Sends a key and value pair through ApiRequests.setPairSetting. Every reply, whatever its body,
 * parses to true, so the listener learns nothing from the content.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetPairSetting extends BaseRequestCallback<Boolean> {

    public SetPairSetting(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendPair(String key, String value) {
        execute(ApiRequests.setPairSetting(context, key, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
