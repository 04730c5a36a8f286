/*
 * Sends a camera command for a given target and resends it on failure for up to 30 seconds, then
 * reports true, false or an error. start() records the start time and posts the first send on the
 * handler. onResponse maps status prefixes to a result or to onError, and onError posts another
 * send 200 ms later while the window is open. Because lastRequestTime is set only in start,
 * retries do not extend the window.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import java.net.URL;

public class RetryingOkRequest extends BaseRequest<Boolean> {
    /**
     * The handler is bound to the constructing thread's Looper, so that thread needs one, and
     * every send runs on it.
     */
    private Handler handler = new Handler();
    /**
     * Volley policy of a 10 s timeout per attempt with no Volley-level retries; repeated sends
     * come from onError instead.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 1.0f);
    private String target;
    private long lastRequestTime;
    private String netErrorMessage;

    public RetryingOkRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
        try {
            netErrorMessage = context.getString(R.string.net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public Boolean parseResponse(String response) {
        // onResponse below maps the status lines itself and never calls this method.
        return null;
    }

    private void requestUrl() {
        URL url = CameraUrls.retryingOkUrl(context, target);
        getRequestQueue().executeGet(url != null ? url.toString() : "", this, false, false, false, retryPolicy);
    }

    public void start(final String target) {
        this.target = target;
        lastRequestTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestUrl();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        if (isInactive()) {
            return;
        }
        AppLog.logDebug(response);
        if (response != null) {
            if (response.startsWith("701\n")) {
                onError(-3, netErrorMessage);
            } else if (response.startsWith("709\n")) {
                if (listener != null) {
                    listener.onResponse(false);
                }
            } else if (response.startsWith("0\nOK\n")) {
                if (listener != null) {
                    listener.onResponse(true);
                }
            } else {
                onError(-4, netErrorMessage);
            }
        } else {
            onError(-4, netErrorMessage);
        }
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        if (isInactive()) {
            return;
        }

        // Errors are retried every 200 ms until 30 s have passed since start
        if (System.currentTimeMillis() < lastRequestTime + 30000L) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestUrl();
                }
            }, 200l);
            return;
        }
        // After 30 s the error reaches the listener, using the net error text when none was given.
        // For example, a 701 arriving at second 31 is reported as type -3.
        if (listener != null) {
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = netErrorMessage;
            }
            listener.onError(errorType, errorMessage);
        }
    }
}
