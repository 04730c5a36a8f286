/*
 * Contract for an HTTP client built around Volley requests. Callers issue GET, POST, DELETE and
 * upload calls, each with a ProgressResponseListener that receives the outcome. They may also add
 * raw Request objects, cancel requests by tag, set default headers, key values, a block predicate
 * and logging.
 */
package com.mibetro.midrive.base.service;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.service.callback.ProgressResponseListener;
import com.mibetro.midrive.base.service.callback.StringPredicate;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.io.File;
import java.util.Map;

public interface HttpRequester {
    /**
     * The predicate is given to the client as a StringPredicate; how it is applied is up to the
     * implementation.
     */
    void setBlockPredicate(StringPredicate blockPredicate);

    void addRequest(Request request);

    /**
     * The tag matches whatever a listener returns from getTag.
     */
    void cancelAll(Object tag);

    void setKeyValue(String key, String value);

    void loadAsset(String url, ProgressResponseListener responseListener);

    void deleteWithPolicy(String url, ProgressResponseListener request, RetryPolicy policy);

    void get(String url, ProgressResponseListener request, boolean loading, boolean silentMode);

    void getWithRetry(String url, ProgressResponseListener request, boolean loading, boolean silentMode, RetryPolicy policy);

    /**
     * Like get, with an extra readCache flag.
     */
    void getWithCache(String url, ProgressResponseListener responseListener, boolean loading, boolean silentMode, boolean readCache);

    /**
     * Takes every GET option at once: loading, cache and asset flags plus a RetryPolicy.
     */
    void executeGet(String url, ProgressResponseListener request, boolean loading, boolean cache, boolean asset, RetryPolicy policy);

    void setLoggingEnabled(boolean b);

    void postBody(String url, String json, ProgressResponseListener request);

    void postForm(String url, Map<String, String> form, ProgressResponseListener request);

    /**
     * Sends the form fields together with one File.
     */
    void uploadForm(String url, Map<String, String> form, File clip, ProgressResponseListener request);

    void setDefaultHeader(@NonNull String name, @NonNull String value);

    void delete(String url, ProgressResponseListener request);

    /**
     * Takes a string map alongside the URL and listener.
     */
    void postJson(String url, Map<String, String> emptyMap, ProgressResponseListener request);

}
