/*
 * Sends a file-delete request built from a key and value pair. parseResponse never reads the body
 * and returns true for every reply, including a null or empty one.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class DeleteFileRequest extends BaseRequestCallback<Boolean> {

    public DeleteFileRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendPair(String key, String value) {
        execute(ApiRequests.deleteFile(context, key, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }
}
