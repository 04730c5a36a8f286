/*
 * Fetches the device's speed unit setting and returns the "speed_unit" field of the JSON reply as
 * a String.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSpeedUnit extends BaseRequestCallback<String> {

    public GetSpeedUnit(Context context, ResponseListener<String> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getSpeedUnit(context));
    }

    @Override
    public String parseResponse(String response) {
        // A null or empty body gives null without parsing. Unparsable JSON also ends in null after
        // the stack trace is printed. A parsed reply lacking the key gives "".
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response).optString("speed_unit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
