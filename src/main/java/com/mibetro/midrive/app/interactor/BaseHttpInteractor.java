/*
 * Base for HTTP callbacks that receive a JSONObject from the net service and hand a typed result
 * to a ResponseHandler. onResponse first maps the body to HttpResponse. When that is not an error,
 * the subclass's parseResult builds the T delivered to the handler; otherwise the error code and
 * message go through onErrorResponse. shouldInterrupt is checked before delivery so nothing
 * reaches a handler whose Activity is destroyed or finishing.
 */
package com.mibetro.midrive.app.interactor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.HttpResponse;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.service.INetService;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.service.listener.HttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseHttpInteractor<T> implements HttpListener<JSONObject> {
    public Context mContext;
    protected ResponseHandler mResponseHandler;
    private boolean mIsFromNetwork;
    private boolean mRefreshCache = false;
    /**
     * Defaults to V1 until setVersion changes it.
     */
    private String mVersion = "V1";

    public BaseHttpInteractor(Context context, ResponseHandler<T> responseHandler) {
        mContext = context;
        mResponseHandler = responseHandler;
    }

    public void setRefreshCache(boolean refreshCache) {
        this.mRefreshCache = refreshCache;
    }

    public boolean refreshCache() {
        return mRefreshCache;
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back to
     * isFinishing. A null context always interrupts, and a non-Activity context never does.
     */
    public boolean shouldInterrupt() {
        if (mContext == null)
            return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mContext instanceof Activity) {
                return ((Activity) mContext).isDestroyed();
            }
        } else {
            if (mContext instanceof Activity) {
                return ((Activity) mContext).isFinishing();
            }
        }
        return false;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (shouldInterrupt())
            return;
        // network error code
        int code = -4;
        // These defaults survive when the response is null or cannot be mapped to HttpResponse,
        // giving code -4 with the net_error string.
        String msg = mContext.getString(R.string.net_error);
        if (response != null) {
            HttpResponse httpresp = JSON.parseObject(response.toString(), HttpResponse.class);
            if (httpresp != null) {
                if (!httpresp.isError()) {
                    if (mResponseHandler != null)
                        mResponseHandler.onResponse(parseResult(response));
                    return;
                } else {
                    code = httpresp.getErrorCode();
                    msg = httpresp.getErrorMessage();
                }
            }
        }
        onErrorResponse(code, msg);
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMsg) {
        switch (errorCode) {
            // login has expired
            case 500001:
                // Code 500001 goes to LoginManager only. The handler is not told, and
                // shouldInterrupt is not checked on this path.
                LoginManager.getInstance().handleLoginExpired();
                break;
            default:
                if (shouldInterrupt())
                    return;
                if (null != mResponseHandler) {
                    mResponseHandler.onErrorResponse(errorCode, errorMsg);
                }
        }
    }

    @Override
    public void setNetWork(boolean isFromNetwork) {
        mIsFromNetwork = isFromNetwork;
    }

    /**
     * Returns a new empty HashMap on each call, which callers can fill with request parameters.
     */
    public Map<String, String> genParasMap() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    public INetService getNetService() {
        return ServiceManager.getNetService(mContext);
    }

    public boolean isFromNetwork() {
        return mIsFromNetwork;
    }

    public abstract T parseResult(JSONObject jsonResponse);

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String getActivityTag() {
        // The tag is the Activity's simple class name, or null when the context is not an
        // Activity.
        return mContext instanceof Activity ? ((Activity) mContext).getClass().getSimpleName() : null;
    }
}
