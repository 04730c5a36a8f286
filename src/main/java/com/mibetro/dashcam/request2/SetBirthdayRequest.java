/*
 * Sends a key and value pair through ApiRequests.setBirthday and reports whether any reply body
 * came back.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetBirthdayRequest extends BaseRequestCallback<Boolean> {

    public SetBirthdayRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendPair(String key, String value) {
        execute(ApiRequests.setBirthday(context, key, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        // A null or empty body gives null, and any other body gives true whatever it says. Because
        // the result is a boxed Boolean, the listener may receive null.
        return TextUtils.isEmpty(response) ? null : true;
    }
}
