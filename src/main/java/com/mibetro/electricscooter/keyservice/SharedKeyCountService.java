/*
 * Asks the server how many shared keys a device has and reports that count as an Integer.
 * requestCount posts the device id in a token request body with this instance as the reply
 * handler.
 */
package com.mibetro.electricscooter.keyservice;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SharedKeyCountService extends ApiResponseListener<Integer> {

    public SharedKeyCountService(Context context, ResponseListener<Integer> responseListener) {
        super(context, responseListener);
    }

    public void requestCount(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/sharedKeyCountCheck", requestBody.toString(), this);
    }

    @Override
    public Integer parse(JSONObject jsonObject) {
        // The count sits inside a nested object, and optJSONObject yields null when the result is
        // missing or is not an object.
        JSONObject resultBody = jsonObject.optJSONObject("resultBodyObject");
        if (resultBody != null) {
            // optInt gives 0 when count is absent, so an empty result object reads as zero keys
            // rather than null.
            return resultBody.optInt("count");
        }
        // Null tells callers the reply had no result object at all, which differs from a count of
        // 0.
        return null;
    }
}
