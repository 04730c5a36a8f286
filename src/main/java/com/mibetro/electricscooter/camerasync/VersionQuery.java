/*
 * Asks the device for its version data over GET and passes the whole JSON reply, unchanged, to the
 * listener once the base handler finds a status code of 0.
 */
package com.mibetro.electricscooter.camerasync;

import android.net.Uri;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

import org.json.JSONObject;

public class VersionQuery extends BaseResponseHandler<JSONObject> {

    public VersionQuery(BaseDeviceActivity activity, ResponseListener<JSONObject> listener) {
        super(activity, listener);
    }

    public void requestVersion(String userName) {
        String requestURL = ScooterUtils.DEVICE_AP_ADDRESS + "/update/version?userName=" + Uri.encode(userName);
        // Uses a 10000 ms timeout with up to 3 retries, and the timeout does not grow between
        // attempts.
        getService().getWithRetry(requestURL, this, false, false, new DefaultRetryPolicy(10000, 3, 1f));
    }

    @Override
    public JSONObject parseResponse(JSONObject data) {
        return data;
    }
}
