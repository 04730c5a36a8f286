/*
 * Fetches the resolution and hands the listener the "resolution" field of the unwrapped Result as
 * a string.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolutionRequest extends BaseRequestCallback<String> {

    public ResolutionRequest(Context context, ResponseListener<String> callback) {
        super(context, callback);
    }

    public void fetchResolution() {
        execute(ApiRequests.getResolution(context));
    }

    @Override
    public String parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing field gives an empty string here, while a Result that is not JSON falls
            // through to null.
            String resolution = jsonObject.optString("resolution");
            return resolution;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
