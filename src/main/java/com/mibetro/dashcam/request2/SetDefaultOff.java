/*
 * Sends the same request as RemoteConnection.sendDisabled, setRemoteEnabled with false, from a
 * no-argument fetch. Every reply parses to true.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetDefaultOff extends BaseRequestCallback<Boolean> {

    public SetDefaultOff(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.setRemoteEnabled(context, false));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
