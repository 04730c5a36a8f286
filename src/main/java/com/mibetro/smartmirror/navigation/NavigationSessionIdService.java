/*
 * Requests a navigation session id for a device. The device id is posted in a token-carrying body,
 * and parse returns the resultBodyObject string.
 */
package com.mibetro.smartmirror.navigation;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class NavigationSessionIdService extends ApiResponseListener<String> {

    public NavigationSessionIdService(Context context, ResponseListener<String> callback) {
        super(context, callback);
    }

    public void requestSessionId(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceID", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/navigationApi/generateSessionID",
                requestBody.toString(),
                this);
    }

    @Override
    public String parse(JSONObject json) {
        // optString returns an empty string, not null, when the field is absent, so an empty
        // result means no id came back.
        return json.optString("resultBodyObject");
    }
}
