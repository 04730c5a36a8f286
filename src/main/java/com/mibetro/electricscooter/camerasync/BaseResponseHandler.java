/*
 * Turns JSON replies from the shared HTTP requester into typed results for a ResponseListener;
 * subclasses supply only the request and parseResponse. A reply is ignored once the bound activity
 * is gone. Otherwise it is checked for a status.code of 0, then parsed and passed on, or turned
 * into a localized error. Both paths read strings from the activity, so the destroyed check must
 * come first.
 */
package com.mibetro.electricscooter.camerasync;

import android.util.Log;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ProgressResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public abstract class BaseResponseHandler<T> implements ProgressResponseListener<JSONObject> {
    private static final String TAG = BaseResponseHandler.class.getSimpleName();
    protected ResponseListener listener;
    private boolean cancelled = false;
    public BaseDeviceActivity activity;

    public BaseResponseHandler(BaseDeviceActivity activity, ResponseListener<T> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        // Returning early keeps getString from running on a destroyed or absent activity, and the
        // listener then hears nothing.
        if(isActivityDestroyed()){
            return;
        }

        String errorMessage;

        // The incoming message is replaced by a localized string chosen from code. -2 gives the
        // server text, -3 auth, -4 parse and -6 timeout. -1, -5 and every other code give the net
        // error text.
        if (code == -1) {
             errorMessage = activity.getString(R.string.elst_net_error, "");
        } else if (code == -2) {
             errorMessage = activity.getString(R.string.elst_server_error, "");
        } else if (code == -3) {
            errorMessage = activity.getString(R.string.elst_auth_error, "");
        } else if (code == -4) {
            errorMessage = activity.getString(R.string.elst_parse_error, "");
        }else if (code == -5) {
            errorMessage = activity.getString(R.string.elst_net_error, "");
        } else if (code == -6) {
            errorMessage = activity.getString(R.string.elst_timeout_error, "");
        } else {
            errorMessage = activity.getString(R.string.elst_net_error, "");
        }

        if (listener != null) {
            listener.onError(code, errorMessage);
        }

    }

    @Override
    public void setLoading(boolean loading) {

    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled(){
        return this.cancelled;
    }

    /**
     * This is also true for a null activity, so a handler built without one ignores every
     * callback.
     */
    public boolean isActivityDestroyed() {
        if(activity == null){
            return true;
        }
        return activity.isDestroyed();
    }

    @Override
    public void onResponse(JSONObject response) {
        if(isActivityDestroyed()){
            return;
        }

        // This string is fetched here, but onError rebuilds the text from code -4, so the listener
        // gets the parse-error string either way.
        String parseErrorMessage = activity.getString(R.string.elst_parse_error);

        Log.d(TAG, response.toString());
        // A failed status check and a missing listener both fall through to onError, which skips
        // the null listener again.
        if (isSuccessful(response) && listener != null) {
            listener.onResponse(parseResponse(response));
        }else{
            onError(-4, parseErrorMessage);
        }
    }

    public abstract T parseResponse(JSONObject data);

    public HttpRequester getService() {
        return RequestQueueProvider.getCachedClient(activity);
    }

    /**
     * Success needs an object under "status" whose "code" is 0. A missing code defaults to -1 and
     * fails: {"status":{"code":0}} passes, while {"status":{}} does not.
     */
    public boolean isSuccessful(JSONObject json) {
        if (json == null) {
            return false;

        }

        JSONObject status = json.optJSONObject("status");
        if (status == null) {
            return false;
        }
        int status_error = status.optInt("code", -1);
        if (status_error == 0) {
            return true;
        }

        return false;
    }


    @Override
    public String getTag() {
        if(activity != null){
            return activity.getClass().getSimpleName();
        }
        return null;
    }
}
