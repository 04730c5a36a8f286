/*
 * Asks the card recorder host for version information for a user. The whole JSON response is
 * passed, unparsed, to the handler once the base class has confirmed status code 0.
 */
package com.mibetro.midrive.app.interactor.cardvrapi;

import android.content.Context;
import android.net.Uri;

import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.constants.Constants;
import com.android.volley.DefaultRetryPolicy;

import org.json.JSONObject;

public class ApiCheckVersion extends BaseDeviceHttpInterator<JSONObject> {

    public ApiCheckVersion(Context context, ResponseHandler<JSONObject> handler) {
        super(context, handler);
    }

    public void query(String userName) {
        String url = Constants.CARDVR_HOST + "/update/version?userName=" + Uri.encode(userName);
        getNetService().httpGet(url, this, false, false, new DefaultRetryPolicy(10000, 3, 1.0F));
    }

    @Override
    public JSONObject parseResult(JSONObject response) {
        // Returns the response object itself, so the handler sees every field, including "status".
        return response;
    }
}
