/*
 * Base for requests to the local device server that deliver a parsed value of type T to a
 * ResponseListener. A subclass builds a URL and sends it through getService(), passing itself as
 * the callback. onResponse checks the envelope status and hands the JSON to the subclass's
 * parseResponse, while every failure path funnels into onError, which turns a numeric code into a
 * localized message. Both callbacks return without touching the listener once the owning activity
 * is gone.
 */
package com.mibetro.smartmirror.cardvr;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ProgressResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class CardvrBaseRequest<T> implements ProgressResponseListener<JSONObject> {

    private static final String TAG = CardvrBaseRequest.class.getSimpleName();

    private boolean silent;
    private boolean resultCached = false;
    private String apiVersion = "V1";
    protected ResponseListener listener;
    /**
     * Supplies string resources, the plugin used for the product name, the request tag and the
     * cached HTTP client; a null activity makes every callback a no-op.
     */
    public BaseActivity activity;

    public CardvrBaseRequest(BaseActivity activity, ResponseListener<T> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void setLoading(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Drops the result once the activity is destroyed or finishing, so neither getString nor
        // the listener runs against a dead screen.
        if (isActivityDestroyed()) {
            return;
        }
        String error = activity.getString(R.string.sm_parse_error);
        Log.d(TAG, jsonObject.toString());
        // Only a body whose status.code is 0 reaches parseResponse; any other body, or a missing
        // listener, falls through to onError with -4, which shows the parse-error text.
        if (isStatusOk(jsonObject)) {
            if (listener != null) {
                listener.onResponse(parseResponse(jsonObject));
                return;
            }
        }
        onError(-4, error);
    }


    /**
     * Called only after isStatusOk has passed; its return value goes straight to the listener.
     */
    public abstract T parseResponse(JSONObject object);

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (isActivityDestroyed()) {
            return;
        }
        String error;
        // Code mapping: -1, -5 and any unlisted code give the network message, -2 the server
        // message, -3 auth, -4 parse and -6 timeout. Each string is formatted with the product
        // form of the activity's plugin, so onError(-6, ...) reports the timeout text and drops
        // the incoming message.
        if (errorCode == -1) {
            error = activity.getString(R.string.sm_net_error, MirrorHelper.getProductForm(activity.getPlugin(), activity));
        } else if (errorCode == -2) {
            error = activity.getString(R.string.sm_server_error, MirrorHelper.getProductForm(activity.getPlugin(), activity));
        } else if (errorCode == -3) {
            error = activity.getString(R.string.sm_auth_error, MirrorHelper.getProductForm(activity.getPlugin(), activity));
        } else if (errorCode == -4) {
            error = activity.getString(R.string.sm_parse_error, MirrorHelper.getProductForm(activity.getPlugin(), activity));
        } else if (errorCode == -5) {
            error = activity.getString(R.string.sm_net_error, MirrorHelper.getProductForm(activity.getPlugin(), activity));
        } else if (errorCode == -6) {
            error = activity.getString(R.string.sm_timeout_error, MirrorHelper.getProductForm(activity.getPlugin(), activity));
        } else {
            error = activity.getString(R.string.sm_net_error, MirrorHelper.getProductForm(activity.getPlugin(), activity));
        }
        if (listener != null)
            listener.onError(errorCode, error);
    }

    /**
     * Returns a fresh empty map on every call.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    public void setResultCached(boolean resultCached) {
        this.resultCached = resultCached;
    }

    /**
     * HTTP client cached for this activity; every subclass sends its GET through it.
     */
    public HttpRequester getService() {
        return RequestQueueProvider.getCachedClient(activity);
    }


    @Override
    public String getTag() {
        // Uses the activity's class name as the request tag, so requests group per screen; null
        // when no activity is attached.
        if (activity instanceof Activity) {
            return activity.getClass().getSimpleName();
        }
        return null;
    }

    public boolean isResultCached() {
        return this.resultCached;
    }

    /**
     * Expects an envelope like {"status":{"code":0}}; a null body, a missing status object or a
     * missing code (read as -1) all count as failure.
     */
    public boolean isStatusOk(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        JSONObject status = jsonObject.optJSONObject("status");
        if (null == status)
            return false;
        return (status.optInt("code", -1) == 0);
    }

    public boolean isActivityDestroyed() {
        Activity act = activity;
        if (null == act) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return act.isDestroyed();
        } else {
            return act.isFinishing();
        }
    }
}
