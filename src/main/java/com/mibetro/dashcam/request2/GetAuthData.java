/*
 * Reads the device's data-collection authorization state and returns the "data_collect_auth" field
 * of the JSON reply as a String.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This API is used to get data collection auth state.
 */
public class GetAuthData extends BaseRequestCallback<String> {

    public GetAuthData(Context context, ResponseListener<String> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getAuthData(context));
    }

    @Override
    public String parseResponse(String response) {
        // Stays null if parsing fails. An empty body is not screened first, but new JSONObject("")
        // throws JSONException, so it also ends as null. A parsed reply without the key gives ""
        // from optString, not null.
        String state = null;
        try {
            JSONObject json = new JSONObject(response);
            state = json.optString("data_collect_auth");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }
}
