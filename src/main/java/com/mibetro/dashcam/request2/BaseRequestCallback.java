/*
 * Turns an RxJava Observable that emits request strings into HTTP calls through the cached client,
 * then acts as the listener for the raw string reply. The reply is read as a JSON envelope: a
 * "ResultCode" of "0" sends its "Result" text through the subclass's parseResponse to the caller's
 * ResponseListener. Any other code, an unparseable body or an empty body goes through onError.
 * Both delivery paths first check isInvalid, so after cancel() or once an Activity context is
 * destroyed nothing reaches the caller. Subscriptions live in one CompositeDisposable that
 * cancel() disposes, and cancel() also cancels queued requests tagged with the Activity's simple
 * class name.
 */
package com.mibetro.dashcam.request2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ProgressResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.android.volley.RetryPolicy;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley等请求的基类
 * 可以传相应地的响应类型
 * 处理序列化、反序列化，无需在各个页面实现
 */
public abstract class BaseRequestCallback<T> implements ProgressResponseListener<String> {

    /**
     * Used for string lookup, the client, the cancel tag and the validity check; a null context
     * makes every callback a no-op through isInvalid.
     */
    public Context context;
    protected ResponseListener<T> callback;

    /**
     * Set only through setLoading by the client and read back through isPending.
     */
    private boolean pending;
    private boolean cacheEnabled = false;
    private boolean cancelled;
    private String apiVersion = "V1";
    /**
     * Loaded once in the constructor; stays null if the lookup throws, and then onError with an
     * empty message passes null on.
     */
    private String errorMessage;
    /**
     * Once cancel() has disposed it, RxJava's CompositeDisposable disposes any subscription added
     * later at once, so execute after cancel sends nothing.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public BaseRequestCallback(Context context, ResponseListener<T> callback){
        this.context = context;
        this.callback = callback;
        try {
            errorMessage = context.getString(R.string.dc_net_error);
        } catch (Exception ignore) {
        }
    }

    /**
     * 成功异常均是响应onResponse
     * 在这里解析成对应的JavaBean并通知调用者
     */
    @Override
    public void onResponse(String response) {
        if (isInvalid()) {
            return;
        }
        AppLog.logDebug(response);
        if (!TextUtils.isEmpty(response)) {
            // Starts at -4 so that a body that is not valid JSON, or a non-numeric code, is still
            // reported as -4.
            int code = -4;
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resultCode = jsonObject.optString("ResultCode");
                if ("0".equals(resultCode)) {
                    // The null fallback means a missing "Result" reaches parseResponse as null, so
                    // every subclass parser must accept null.
                    String result = jsonObject.optString("Result", null);
                    if (callback != null) {
                        callback.onResponse(parseResponse(result));
                    }
                    return;
                }
                try {
                    // Example: "-6677" maps to -3 and "12" stays 12; a missing code (empty string)
                    // or "abc" makes valueOf throw, leaving -4.
                    code = "-6677".equals(resultCode) ? -3 : Integer.valueOf(resultCode);
                } catch (Exception ex){}
            } catch (JSONException e) {
                e.printStackTrace();
            }

            onError(code, errorMessage);
        } else {
            onError(-4, errorMessage);
        }
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void cancel() {
        // The flag is set before cancelling so that replies already in flight are dropped by
        // isInvalid even if cancelAll does not stop them.
        cancelled = true;
        if (!TextUtils.isEmpty(getTag())) {
            RequestQueueProvider.getCachedClient(context).cancelAll(getTag());
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Returns a new empty map on each call; subclasses may override it to add headers.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        return headers;
    }

    public HttpRequester getService() {
        return RequestQueueProvider.getCachedClient(context);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isInvalid() {
        if (cancelled) {
            return true;
        }
        if (context == null) {
            return true;
        }
        // Activity.isDestroyed exists only from API 17, so below that an Activity context is
        // always treated as valid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity) {
                return ((Activity) context).isDestroyed();
            }
        }
        return false;
    }

    @Override
    public void onError(int code, String error) {
        if (isInvalid()) {
            return;
        }
        if(callback != null) {
            // A null or empty message falls back to the default network-error text.
            String errorMsg = TextUtils.isEmpty(error) ? errorMessage : error;
            callback.onError(code, errorMsg);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        pending = loading;
    }

    public abstract T parseResponse(String response);

    public void execute(Observable<String> ob) {
        executeWithRetry(ob,null);
    }

    /**
     * Each string the observable emits is used as the request; with a retry policy it goes through
     * executeGet, otherwise through getWithCache. An error raised by the observable itself becomes
     * onError: a CustomException keeps its code and message, and any other throwable reports -7.
     */
    public void executeWithRetry(Observable<String> ob, RetryPolicy retryPolicy) {
        disposables.add(ob.subscribe(new Consumer<String>() {
            @Override
            public void accept(String request) throws Exception {
                if(retryPolicy != null)
                    getService().executeGet(request, BaseRequestCallback.this, false, false, false, retryPolicy);
                else
                    getService().getWithCache(request, BaseRequestCallback.this, false, false, false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (throwable instanceof CustomException) {
                    CustomException ce = (CustomException) throwable;
                    onError(ce.getCode(), ce.getMessage());
                } else {
                    onError(-7, context.getString(R.string.dc_net_error));
                }
            }
        }));
    }

    /**
     * Applies the same throwable-to-error mapping as executeWithRetry, for callers that handle the
     * observable themselves, using the cached message.
     */
    public void handleError(Throwable throwable) {
        if (throwable instanceof CustomException) {
            CustomException ce = (CustomException) throwable;
            onError(ce.getCode(), ce.getMessage());
        } else {
            onError(-7, errorMessage);
        }
    }

    @Override
    public String getTag() {
        if (context instanceof Activity) {
            return ((Activity) context).getClass().getSimpleName();
        }
        return null;
    }
}
