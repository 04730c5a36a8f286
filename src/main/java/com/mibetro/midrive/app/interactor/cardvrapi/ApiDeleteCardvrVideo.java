/*
 * Deletes one or more named videos on the card recorder host with a single HTTP DELETE. The
 * "names" query parameter is repeated once per file, and plain success is reported once the
 * response status is 0.
 */
package com.mibetro.midrive.app.interactor.cardvrapi;

import android.content.Context;
import android.net.Uri;

import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.constants.Constants;
import com.android.volley.DefaultRetryPolicy;

import org.json.JSONObject;

public class ApiDeleteCardvrVideo extends BaseDeviceHttpInterator<Boolean> {

    public ApiDeleteCardvrVideo(Context context, ResponseHandler<Boolean> handler) {
        super(context, handler);
    }

    public void query(String userName, String... files) {
        // With no file names, nothing is sent and the handler is never called.
        if (files.length > 0) {
            String url = Constants.CARDVR_HOST + "/v1/cardvr/videos?userName=" + Uri.encode(userName);
            for (String file : files) {
                url += "&names=" + Uri.encode(file);
            }

            getNetService().httpDelete(url, this, new DefaultRetryPolicy(10000, 3, 1.0F));
        }
    }

    @Override
    public Boolean parseResult(JSONObject response) {
        // The body is ignored; reaching this point already means the base class found status code
        // 0.
        return true;
    }
}
