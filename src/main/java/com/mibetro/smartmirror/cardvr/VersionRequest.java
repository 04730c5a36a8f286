/*
 * Asks the device server for version information for a named user. Once the base class's status
 * check passes, the whole response object goes to the listener unchanged.
 */
package com.mibetro.smartmirror.cardvr;

import android.net.Uri;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.constants.ApiPaths;

import org.json.JSONObject;

public class VersionRequest extends CardvrBaseRequest<JSONObject> {

    public VersionRequest(BaseActivity activity, ResponseListener<JSONObject> listener) {
        super(activity, listener);
    }

    public void requestVersion(String containerName){
        // Same GET settings as the list requests: 10 s timeout, 3 retries and a backoff multiplier
        // of 1.
        String url = ApiPaths.LOCAL_SERVER_URL + "/update/version?userName=" + Uri.encode(containerName);
        getService().getWithRetry(url, this, false, false,
                new DefaultRetryPolicy(10 * 1000, 3, 1f));
    }

    @Override
    public JSONObject parseResponse(JSONObject jsonObject) {
        return jsonObject;
    }
}
