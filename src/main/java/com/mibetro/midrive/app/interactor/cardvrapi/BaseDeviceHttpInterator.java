/*
 * Base class for card recorder HTTP calls. Subclasses build a URL, send it through the device
 * network service with themselves as listener, and supply parseResult. onResponse drops the reply
 * if the context is gone, checks that "status.code" is 0, and then either hands parseResult's
 * value to the ResponseHandler or routes to onErrorResponse with code -4. onErrorResponse maps
 * numeric error codes to localized messages before passing them on.
 */
package com.mibetro.midrive.app.interactor.cardvrapi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.base.service.INetService;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.service.listener.HttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseDeviceHttpInterator<T> implements HttpListener<JSONObject> {
    private static final String Tag = BaseDeviceHttpInterator.class.getSimpleName();

    public Context mContext;
    private boolean mRefreshCache = false;

    private boolean mIsFromNetwork;

    /**
     * Raw type; subclasses deliver parseResult's value through it.
     */
    protected ResponseHandler mResponseHandler;

    private String mVersion = "V1";

    public BaseDeviceHttpInterator(Context context, ResponseHandler<T> responseHandler) {
        mContext = context;
        mResponseHandler = responseHandler;
    }

    public void setRefreshCache(boolean refreshCache) {
        mRefreshCache = refreshCache;
    }

    public boolean refreshCache() {
        return mRefreshCache;
    }

    /**
     * Returns true for a null context, for a destroyed Activity on API 17 and above, or for a
     * finishing Activity below that. Other contexts never interrupt, and an interrupted callback
     * reaches no handler.
     */
    public boolean shouldInterrupt() {
        if (mContext == null) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mContext instanceof Activity) {
                return ((Activity) mContext).isDestroyed();
            }
        } else if (mContext instanceof Activity) {
            return ((Activity) mContext).isFinishing();
        }
        return false;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (shouldInterrupt()) {
            return;
        }
        int error = -4;
        String msg = mContext.getString(R.string.device_parse_error);
        Log.d(Tag, response.toString());
        // A null handler also takes the error path, and onErrorResponse then stops at its own null
        // check.
        if (checkStatus(response) && mResponseHandler != null) {
            mResponseHandler.onResponse(parseResult(response));
        } else {
            onErrorResponse(error, msg);
        }
    }

    @Override
    public void onErrorResponse(int error, String msg) {
        if (shouldInterrupt()) {
            return;
        }
        // The incoming msg is always replaced. Codes -1 and -5, and any unlisted code, all map to
        // the network error text.
        if (error == -1) {
            msg = mContext.getString(R.string.device_net_error);
        } else if (error == -2) {
            msg = mContext.getString(R.string.device_server_error);
        } else if (error == -3) {
            // auth
            msg = mContext.getString(R.string.device_auth_error);
        } else if (error == -4) {
            msg = mContext.getString(R.string.device_parse_error);
        } else if (error == -5) {
            msg = mContext.getString(R.string.device_net_error);
        } else if (error == -6) {
            msg = mContext.getString(R.string.device_timeout_error);
        } else {
            msg = mContext.getString(R.string.device_net_error);
        }
        if (mResponseHandler != null) {
            mResponseHandler.onErrorResponse(error, msg);
        }
    }

    @Override
    public void setNetWork(boolean isNetWork) {
        mIsFromNetwork = isNetWork;
    }

    public abstract T parseResult(JSONObject response);

    public Map<String, String> genParasMap() {
        Map<String, String> parasMap = new HashMap<String, String>();
        return parasMap;
    }

    public INetService getNetService() {
        return ServiceManager.getDeviceNetService(mContext);
    }

    /**
     * Only {"status":{"code":0}} passes. A missing "status", or a status without a numeric code,
     * gives optInt's default of -1, which fails.
     */
    public boolean checkStatus(JSONObject response) {
        boolean result = false;
        if (response != null) {
            JSONObject statusJson = response.optJSONObject("status");
            if (statusJson != null) {
                int code = statusJson.optInt("code", -1);
                if (code == 0)
                    result = true;
            }
        }
        return result;
    }

    @Override
    public String getActivityTag() {
        // The Activity's simple class name, or null for any other context.
        return mContext instanceof Activity ? ((Activity) mContext).getClass().getSimpleName() : null;
    }
}
