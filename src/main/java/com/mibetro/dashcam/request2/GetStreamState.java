/*
 * Fetches the device's getstream state and reduces the JSON reply to a Boolean.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This API is used to get device's getstream state
 */
public class GetStreamState extends BaseRequestCallback<Boolean> {

    public GetStreamState(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getStreamState(context));
    }

    @Override
    public Boolean parseResponse(String response) {

        // No empty check comes before parsing, so an empty body throws JSONException and ends as
        // false. Only a "getstream" field reading "1" gives true: {"getstream":1} is true, while
        // {"getstream":0} or a missing key is false.
        try {
            JSONObject json = new JSONObject(response);
            return "1".equals(json.optString("getstream"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
