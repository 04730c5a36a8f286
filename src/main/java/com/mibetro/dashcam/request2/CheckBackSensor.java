/*
 * Asks the device whether a back sensor is present and reduces the JSON reply to a Boolean. fetch
 * sends the request and parseResponse reads the answer.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * check if have back sensor
 */

public class CheckBackSensor extends BaseRequestCallback<Boolean> {

    public CheckBackSensor(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.checkBackSensor(context));
    }

    @Override
    public Boolean parseResponse(String response) {
        // A null or empty body counts as present, as does unparsable JSON further down. Only a
        // reply that parses can produce false.
        if (TextUtils.isEmpty(response)) {
            return true;
        }

        try {
            JSONObject json = new JSONObject(response);
            // Only a "backsensor" value that reads as "1" gives true. {"backsensor":"0"} gives
            // false, and so does a reply without the key, because optString then returns "".
            return "1".equals(json.optString("backsensor"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
