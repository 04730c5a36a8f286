/*
 * Turns a raw JSON response into a typed result for a ResponseListener. onResponse drops
 * everything once the context activity is gone. Otherwise it parses the response into
 * MaiCommonResult and hands two error codes to BaseApplication. Other failures are mapped to a
 * localized message through ErrorMessages, and on success parse(response) goes to the callback.
 * Subclasses supply only parse. The remaining members hold per-request settings: paused, silent,
 * API version, headers and tag.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.callback.ProgressResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ErrorMessages;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装api回调
 */
public abstract class ApiResponseListener<T> implements ProgressResponseListener<org.json.JSONObject> {
    /**
     * Used for the destroyed-activity check, string resources and the tag, so a null context makes
     * every response and error be dropped.
     */
    public Context context;
    protected IConfigProvide configProvider;
    /**
     * Receives either the parsed result or an error code and message; when null, results are
     * silently discarded.
     */
    protected ResponseListener callback;
    /**
     * Holds whatever setLoading last received; isSilent returns it.
     */
    private boolean silent;
    private boolean paused = false;
    private String apiVersion = "V1";

    public ApiResponseListener(Context context, ResponseListener<T> callback) {
        this.context = context;
        this.configProvider = NavigationUtils.getService(IConfigProvide.class);
        this.callback = callback;
    }

    @Override
    public void onResponse(org.json.JSONObject response) {
        // Returns before logging or any callback, so a destroyed screen never sees the response.
        if (isActivityGone()) {
            return;
        }
        AppLog.logDebug(String.valueOf(response));
        MaiCommonResult httpResponse = null;
        // -4 with the net_error string is what gets reported when the response is null or fastjson
        // yields no MaiCommonResult.
        int errorCode = -4;
        String errorMessage = context.getString(R.string.net_error);
        if (response != null) {
            httpResponse = JSON.parseObject(response.toString(), MaiCommonResult.class);
            if (httpResponse == null || !httpResponse.isSuccess()) {
                // 以下错误码交由 BaseApplication 处理
                if (httpResponse != null && httpResponse.errorCode == 500001) {
                    // 500001 only triggers onPrepare on the application; the callback hears
                    // nothing.
                    BaseApplication.from(context).onPrepare();
                    return;
                }
                if (httpResponse != null && httpResponse.errorCode == 500006) {
                    // Stays 0 when resultBodyObject is absent or reading it throws, and is still
                    // passed to onTimeChanged.
                    long deleteDate = 0;
                    try {
                        org.json.JSONObject resultBodyObject = response.optJSONObject("resultBodyObject");
                        if (resultBodyObject != null) {
                            deleteDate = resultBodyObject.optLong("deleteDate");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BaseApplication.from(context).onTimeChanged(deleteDate);
                    return;
                }
                if (httpResponse != null) {
                    errorCode = httpResponse.errorCode;
                    // A local message for the code wins; the server's errorMessage is used only
                    // when ErrorMessages gives an empty one.
                    errorMessage = ErrorMessages.getErrorMessage(errorCode, context);
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = httpResponse.errorMessage;
                    }
                }
                onError(errorCode, errorMessage);
                return;
            }
            // parse runs only on success and only when a callback exists.
            if (callback != null) {
                callback.onResponse(parse(response));
            }
            return;
        }

        // Reached only for a null response, reporting the -4 default.
        onError(errorCode, errorMessage);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 获取网络请求队列
     */
    public HttpRequester getDefaultOptions() {
        return RequestQueueProvider.getAltCachedClient(context);
    }

    /**
     * 获取 api version
     */
    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * 是否暂停
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * context是否被销毁
     */
    public boolean isActivityGone() {
        // A null context counts as gone, which blocks both onResponse and onError.
        if (context == null)
            return true;
        // isDestroyed exists from API 17; older releases fall back to isFinishing. Non-Activity
        // contexts are never considered gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity) {
                return ((Activity) context).isDestroyed();
            }
        } else {
            if (context instanceof Activity) {
                return ((Activity) context).isFinishing();
            }
        }
        return false;
    }

    /**
     * http请求头
     */
    public Map<String, String> getHeaders() {
        // A new, empty map on every call; subclasses override this to add headers.
        HashMap<String, String> map = new HashMap<>();
        return map;
    }

    @Override
    public void onError(int errorCode, String message) {
        // The same guard as onResponse, so errors from the requester also skip a destroyed
        // activity.
        if (isActivityGone()) {
            return;
        }
        if (callback != null) {
            callback.onError(errorCode, message);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading flag is stored in silent, so isSilent reflects the last setLoading call.
        this.silent = loading;
    }

    /**
     * Builds the typed result from the full response JSON; called only after isSuccess is true.
     */
    public abstract T parse(org.json.JSONObject object);

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String getTag() {
        // Simple class name of the Activity, or null for any other context.
        String tag = null;
        if (context instanceof Activity) {
            tag = ((Activity) context).getClass().getSimpleName();
        }
        return tag;
    }
}
