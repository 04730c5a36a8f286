/*
 * Shared base for the camera HTTP requests. The request object is itself the string callback given
 * to the request queue: it checks raw replies for status prefixes and hands either the parsed
 * result or an error to the caller's listener. Subclasses build a URL, send it through
 * getRequestQueue(), and implement parseResponse to turn the body into T. Each callback first
 * checks isInactive, so nothing reaches the listener after cancel() or once the owning Activity is
 * destroyed.
 */
package com.mibetro.dashcam.request;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ProgressResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> implements ProgressResponseListener<String> {
    public Context context;
    protected ResponseListener listener;
    /**
     * Default text used when an error arrives with an empty message; it stays null if the string
     * lookup throws.
     */
    protected String errorMessage;
    private boolean cancelled;
    private boolean cacheEnabled = false;
    private String apiVersion = "V1";
    private boolean success;

    public BaseRequest(Context context, ResponseListener<T> listener) {
        this.context = context;
        this.listener = listener;
        try {
            errorMessage = context.getString(R.string.dc_net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResponse(String response) {
        if (isInactive()) {
            return;
        }
        AppLog.logDebug(response);
        // A body starting with "701\n" is a camera-side error and is reported as type -3. A null
        // body becomes type -4, and any other body goes to parseResponse.
        if (response != null && response.startsWith("701\n")) {
            onError(-3, errorMessage);
            return;
        }
        if (response != null) {
            if (listener != null) {
                listener.onResponse(parseResponse(response));
            }
            return;
        }
        onError(-4, errorMessage);
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void cancel() {
        cancelled = true;
        // Cancelling by tag drops every queued request from the same Activity, not just this one,
        // because the tag is the Activity's class name. With a non-Activity context the tag is
        // null and only the flag is set.
        if (!TextUtils.isEmpty(getTag())) {
            RequestQueueProvider.getCachedClient(context).cancelAll(getTag());
        }
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public HttpRequester getRequestQueue() {
        return RequestQueueProvider.getCachedClient(context);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    // A cancelled request or one whose Activity is gone no longer reports back
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isInactive() {
        if (cancelled || context == null) {
            return true;
        }
        // isDestroyed exists only from API 17, so below that a live Activity context counts as
        // active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        if (isInactive()) {
            return;
        }

        if (listener != null) {
            // An empty message from the queue is replaced by the default network error text.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = this.errorMessage;
            }
            listener.onError(errorType, errorMessage);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.success = loading;
    }

    @Override
    public String getTag() {
        if (context instanceof Activity) {
            return ((Activity) context).getClass().getSimpleName();
        }
        return null;
    }

    public abstract T parseResponse(String response);
}
