/*
 * Sends the retrying-send request with argument "30" and re-sends it 200 ms after each failure
 * until 30 s have passed since start(). Replies are sorted in onResponse rather than
 * parseResponse: a "0\nOK\n" prefix gives true, a "709\n" prefix gives false, and anything else
 * goes to onError. onError either schedules another attempt or, once the time window has closed,
 * passes the error to the listener. The no-argument Handler binds to the constructing thread's
 * Looper, so the object must be built on a thread that has one.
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

public class RetryingSendRequest extends BaseRequest<Boolean> {
    private Handler handler = new Handler();
    private long startTime;
    /**
     * Each attempt has a 10 s timeout and zero Volley retries, so all retrying comes from onError.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(
            10000, // 10s
            0,
            1f);
    private String netErrorMessage;

    public RetryingSendRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
        try {
            // If the string lookup throws, the exception is swallowed and netErrorMessage stays
            // null.
            netErrorMessage = context.getString(R.string.dc_net_error);
        } catch (Exception e) {
        }
    }

    private void sendRequest() {
        URL url = CameraUrls.getRetryingSendUrl(context, "30");
        // Uses executeGet with the custom retry policy, unlike the other requests, which call
        // getWithCache.
        getRequestQueue().executeGet(url != null ? url.toString() : "", this, false, false, false, retryPolicy);
    }

    public void start() {
        // The start time is recorded before the first post, so the 30 s window counts the first
        // attempt.
        startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        // Once isInactive() is true, replies are dropped without notifying the listener or
        // retrying.
        if (isInactive()) {
            return;
        }
        AppLog.logDebug(response);
        if (response != null) {
            // A "701\n" prefix is treated as failure code -3, so it is retried while the window is
            // open.
            if (response.startsWith("701\n")) {
                onError(-3, netErrorMessage);
                return;
            }
            if (response.startsWith("709\n")) {
                if (listener != null) {
                    listener.onResponse(false);
                }
                return;
            }
            if (response.startsWith("0\nOK\n")) {
                if (listener != null) {
                    listener.onResponse(true);
                }
                return;
            }
        }
        // A null or unrecognised reply becomes code -4 and follows the same retry path.
        onError(-4, netErrorMessage);
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        if (isInactive()) {
            return;
        }
        // keep retrying every 200 ms until 30 s have passed since start()
        if (System.currentTimeMillis() < startTime + 30000) {
            // With start at t=0, a failure at t=29.9 s still schedules another attempt, which may
            // finish after 30 s; only a failure that arrives at or after startTime+30000 reaches
            // the listener.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequest();
                }
            }, 200);
        } else {
            if (listener != null) {
                // An empty message is replaced by netErrorMessage, and the error code from the
                // last attempt is kept.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = netErrorMessage;
                }
                listener.onError(errorCode, errMsg);
            }
        }
    }

    @Override
    public Boolean parseResponse(String response) {
        // Results are sent straight from onResponse, so this parser returns null.
        return null;
    }
}
