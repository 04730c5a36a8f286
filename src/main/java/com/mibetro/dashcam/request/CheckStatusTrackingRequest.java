/*
 * Sends a check-status-tracking GET for a given ip, parses the reply into a Boolean, and also
 * records whether a reply or an error has arrived and what the last parse gave. Callers can poll
 * isResponded and isSucceeded instead of waiting on the listener.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class CheckStatusTrackingRequest extends BaseRequest<Boolean> {
    private boolean responded;
    private boolean succeeded;

    public CheckStatusTrackingRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        // An error counts as a response that failed, so both flags are set before handing off to
        // the base handler.
        responded = true;
        succeeded = false;
        super.onError(errorCode, errMsg);
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void sendRequest(String ip) {
        URL url = CameraUrls.getCheckStatusTrackingUrl(context, ip);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // The parsed value is also kept in succeeded: false only for null or an exact match of the
        // literal.
        succeeded = response != null && !response.equals("709\n???\n");
        return succeeded;
    }

    @Override
    public void onResponse(String response) {
        // Marks arrival before delegating, whatever the reply text is.
        responded = true;
        super.onResponse(response);
    }

    public boolean isResponded() {
        return responded;
    }
}
