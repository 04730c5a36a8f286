/*
 * Polls a result-check request for a given value until it gets a definite answer or 30 seconds
 * pass. It replaces the base envelope handling: "ResultCode" "0" delivers true, "-6675" delivers
 * false, and anything else goes to onError. While the window is open, onError reschedules
 * sendRequest 200 ms later instead of reporting. All sends run on the Handler bound to the thread
 * that created the object. After cancel(), any send already posted still fires, but its reply is
 * dropped by isInvalid, so no further retries follow.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCheckRequest extends BaseRequestCallback<Boolean> {

    /**
     * Time of the last load() call, which opens the 30-second retry window; calling load again
     * restarts it.
     */
    private long requestData;
    private Handler handler = new Handler();
    /**
     * Uses a separate net_error text for this class's failures; it stays null if the lookup
     * throws.
     */
    private String errorMessage2;
    /**
     * A 10 000 ms (100 * 100) timeout per attempt, zero Volley retries and a backoff of 1, so
     * retries come only from onError.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(100 * 100, 0, 1f);

    private String requestValue;

    public ResultCheckRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
        try {
            errorMessage2 = context.getString(R.string.net_error);
        } catch (Exception ignore) {
        }
    }

    private void sendRequest() {
        getService().executeGet(ApiRequests.resultCheck(context, requestValue), this, false, false, false, retryPolicy);
    }

    public void load(String value) {
        requestValue = value;
        requestData = System.currentTimeMillis();
        // Posting puts even the first send on the handler's thread, the same one the retries use.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        if (isInvalid()) {
            return;
        }
        AppLog.logDebug(response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resultCode = jsonObject.optString("ResultCode");
                if ("0".equals(resultCode)) {
                    if(callback != null)
                        callback.onResponse(true);
                    return;
                }
                if ("-6675".equals(resultCode)) {
                    if(callback != null)
                        callback.onResponse(false);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every outcome other than "0" or "-6675" arrives here as -4, which triggers a retry while
        // the window is open.
        onError(-4, errorMessage2);
    }

    @Override
    public void onError(int code, String error) {
        if (isInvalid()) {
            return;
        }

        // keep retrying for 30 seconds after load()
        if (System.currentTimeMillis() < requestData + 30 * 1000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequest();
                }
            }, 200);
            return;
        }

        if(callback != null) {
            // A null or empty message falls back to errorMessage2.
            String errorMsg = TextUtils.isEmpty(error) ? errorMessage2 : error;
            callback.onError(code, errorMsg);
        }
    }

    @Override
    public Boolean parseResponse(String response) {
        //no use
        return null;
    }
}
