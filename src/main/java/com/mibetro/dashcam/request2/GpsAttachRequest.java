/*
 * Reads the device's GPS-attach flag and reduces the JSON reply to a Boolean.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class GpsAttachRequest extends BaseRequestCallback<Boolean> {

    public GpsAttachRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void query() {
        execute(ApiRequests.getGpsAttach(context));
    }

    @Override
    public Boolean parseResponse(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                // Returns true only when the gpsattach field reads "1". A missing field gives ""
                // from optString, so the result is false.
                return "1".equals(object.optString("gpsattach"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Also reached for empty bodies and malformed JSON, so those cases look the same as a flag
        // holding any value other than "1".
        return false;
    }
}
