/*
 * Wraps a Volley request queue behind HttpRequester, turning GET, DELETE, JSON POST, form POST and
 * multipart upload calls into requests whose results reach a ProgressResponseListener. Two lazily
 * created instances exist: one with a persistent cookie store and a RequestConfig, and a device
 * queue over an HttpClientStack that binds to Wi-Fi before requests to hosts other than 127.0.0.1.
 * Each request method logs, calls checkHost, builds the request with success and error adapters,
 * sets a retry policy and tag, then either enqueues it or reports error -1 at once when the block
 * predicate matches the URL. handleError maps Volley errors to negative codes.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.callback.ProgressResponseListener;
import com.mibetro.midrive.base.service.callback.StringPredicate;
import com.mibetro.midrive.base.service.proxy.PersistentCookieStore;
import com.mibetro.midrive.base.service.proxy.RequestConfig;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.mibetro.midrive.volley.UnknownHostError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.mibetro.midrive.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpService implements HttpRequester {

    private static final String TAG = "HttpService";
    /**
     * Per-attempt timeout in milliseconds returned by LimitedRetryPolicy, so a policy allowing two
     * retries can wait about 30 seconds in all before the error is delivered.
     */
    public static final int DEFAULT_TIMEOUT = 10000;

    public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
    /**
     * Written between multipart parts and into the Content-Type: each part starts with "--######"
     * and the body ends with "--######--".
     */
    public static final String BOUNDARY = "######";
    public static final String CRLF = "\r\n";
    public static final String TWO_HYPHENS = "--";

    /**
     * Created on the first getInstance call; INSTANCE serves the cookie-aware queue and
     * DEVICE_INSTANCE the device queue.
     */
    private static HttpService INSTANCE = null;
    private static HttpService DEVICE_INSTANCE = null;

    private Context appContext;
    /**
     * Set only when built for the device queue; it makes checkHost bind to Wi-Fi, and on that
     * instance requestConfig and cookieStore stay null, so the cookie, header and logging setters
     * do nothing.
     */
    private boolean deviceQueueEnabled;

    private RequestConfig requestConfig;
    private RequestQueue requestQueue;
    private PersistentCookieStore cookieStore;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly, so a predicate the caller stops referencing can be collected, after which
     * shouldBlock lets every URL through.
     */
    private WeakReference<StringPredicate> interceptor;

    private String osName = "Android";
    /**
     * Sent as header values by buildHeaders; an empty value is left out of the headers.
     */
    private String productName;
    private String appVersion;

    /**
     * Reads the app version from the package manager, leaving it empty (and the _ver_ header off)
     * when the package is not found, then builds one of the two queue kinds and starts it.
     */
    private HttpService(Context context, boolean deviceQueue) {
        // The instance lives as long as the process, so it keeps the application context rather
        // than the caller's.
        appContext = context.getApplicationContext();
        productName = TimeConstants.productName;

        String pkName = "";
        appVersion = "";
        try {
            pkName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        if (deviceQueue) {
            // The device instance gets its own queue from the project's Volley helper over an
            // AndroidHttpClient-based HttpClientStack, with no cookie store or RequestConfig.
            requestQueue = Volley.newRequestQueue(appContext,
                    new HttpClientStack(AndroidHttpClient.newInstance("volley/0")), 2,
                    "deviceVolley");
            deviceQueueEnabled = true;
        } else {
            requestConfig = new RequestConfig();
            cookieStore = new PersistentCookieStore(context);
            // ACCEPT_ALL stores every cookie a response sets into the persistent store, which
            // setDefaultHeader later reads from.
            requestConfig.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));

            // Must run after cookieStore is assigned, because setLoggingEnabled is a no-op while
            // it is null.
            setLoggingEnabled(false);

            // The cookie-aware queue takes requestConfig, which carries the cookie handler and the
            // headers added through setKeyValue.
            requestQueue = Volley.newRequestQueue(context, requestConfig);
        }

        // Both kinds are started here, so callers can enqueue right after getInstance returns.
        requestQueue.start();
    }

    @Override
    public void setDefaultHeader(@NonNull final String fromUrl, @NonNull final String toUrl) {
        if (cookieStore != null) {
            List<HttpCookie> cookies = cookieStore.get(URI.create(fromUrl));
            if (cookies != null) {
                URI toUrlURI = URI.create(toUrl);
                for (HttpCookie cookie : cookies) {
                    cookieStore.add(toUrlURI, cookie);
                }
            }
        }
    }

    /**
     * Returns one shared instance per queue kind, creating it on first use with the application
     * context; later calls ignore the context they pass.
     */
    protected static HttpService getInstance(Context context, boolean deviceQueue) {
        if (deviceQueue) {
            if (DEVICE_INSTANCE == null)
                DEVICE_INSTANCE = new HttpService(context.getApplicationContext(), true);
            return DEVICE_INSTANCE;
        } else {
            if (INSTANCE == null)
                INSTANCE = new HttpService(context.getApplicationContext(), false);
            return INSTANCE;
        }
    }

    /**
     * True when a live block predicate accepts the URL; with no predicate, or one that was
     * collected, nothing is blocked.
     */
    private boolean shouldBlock(String url) {
        if (interceptor != null) {
            StringPredicate predicate = interceptor.get();
            if (predicate != null) {
                return predicate.test(url);
            }
        }

        return false;
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        if (cookieStore != null)
            cookieStore.setDebugMode(enabled);
    }

    @Override
    public void delete(String url, final ProgressResponseListener listener) {
        // Two retries means up to three attempts in all; see LimitedRetryPolicy.
        deleteWithPolicy(url, listener, new LimitedRetryPolicy(2));
    }

    @Override
    public void setKeyValue(String key, String value) {
        // Headers go into RequestConfig, which exists only on the cookie-aware instance; on the
        // device instance the call is ignored.
        if (requestConfig != null) {
            requestConfig.addHeader(key, value);
        }
    }

    @Override
    public void postJson(String url, Map<String, String> params, ProgressResponseListener listener) {
        // Every value stays a JSON string, for example id=7 becomes {"id":"7"}; that text is then
        // sent by postBody as an uncached POST.
        JSONObject postParams = new JSONObject(params);
        postBody(url, postParams.toString(), listener);
    }

    public void checkHost(String url) {
        if (deviceQueueEnabled) {
            String host = null;
            try {
                host = new URI(url).getHost();
            } catch (Exception ignored) {

            }

            if (!"127.0.0.1".equals(host)) {
                NetworkUtils.bindToWifiNetwork(appContext);
            }
        }
    }

    @Override
    public void setBlockPredicate(StringPredicate predicate) {
        // Passing null clears the interceptor, so no URL is blocked afterwards.
        if (predicate != null) {
            interceptor = new WeakReference<>(predicate);
        } else {
            interceptor = null;
        }
    }

    @Override
    public void addRequest(Request request) {
        // Enqueues a prebuilt request as it is: no checkHost, block check, tag or retry policy is
        // applied here.
        requestQueue.add(request);
    }

    @Override
    public void deleteWithPolicy(String url, final ProgressResponseListener listener,
                                 RetryPolicy policy) {
        // Sends a DELETE with no body and hands the JSON reply to the listener; the caller's
        // policy replaces the default two-retry one.
        if (TimeConstants.isLogEnabled()) AppLog.logDebug2(TAG, "httpDelete url " + url);

        checkHost(url);

        Request request = new CallbackJsonRequest(Request.Method.DELETE, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null)
                            listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    handleError(error, listener);
            }
        }, listener);

        request.setRetryPolicy(policy);

        // Requests carry the listener's tag when it has one, otherwise TAG, so cancelAll(TAG)
        // cancels all requests this class gave the default tag.
        if (null != listener && !TextUtils.isEmpty(listener.getTag())) {
            request.setTag(listener.getTag());
        } else {
            request.setTag(TAG);
        }

        // A blocked URL never reaches the queue; the listener hears error -1 synchronously on the
        // calling thread, and with a null listener the request is simply dropped.
        if (!shouldBlock(url)) {
            requestQueue.add(request);
        } else if (listener != null) {
            listener.onError(-1, appContext.getString(R.string.net_error));
        }
    }

    @Override
    public void uploadForm(String url, Map<String, String> params, File file,
                           final ProgressResponseListener listener) {
        if (TimeConstants.isLogEnabled()) AppLog.logDebug2(TAG, "httpForm url " + url);

        checkHost(url);

        // Sends the params and the file as one multipart POST body built in
        // MultipartFormRequest.getBody; the reply must parse as a JSON object.
        MultipartFormRequest request = new MultipartFormRequest(url, params, file,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null)
                            listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    handleError(error, listener);
            }
        });

        request.setRetryPolicy(new LimitedRetryPolicy(2));

        if (null != listener && !TextUtils.isEmpty(listener.getTag())) {
            request.setTag(listener.getTag());
        } else {
            request.setTag(TAG);
        }

        if (!shouldBlock(url)) {
            requestQueue.add(request);
        } else {
            listener.onError(-1, appContext.getString(R.string.net_error));
        }
    }

    @Override
    public void get(String url, ProgressResponseListener listener, boolean forceRefresh,
                    boolean shouldCache) {
        // JSON GET with the default two-retry policy.
        executeGet(url, listener, forceRefresh, shouldCache, true, new LimitedRetryPolicy(2));
    }

    @Override
    public void getWithRetry(String url, ProgressResponseListener listener, boolean forceRefresh,
                             boolean shouldCache, RetryPolicy policy) {
        executeGet(url, listener, forceRefresh, shouldCache, true, policy);
    }

    @Override
    public void getWithCache(String url, ProgressResponseListener listener, boolean forceRefresh,
                             boolean shouldCache, boolean isJson) {
        // isJson false makes the listener receive the body as a String instead of a JSONObject.
        executeGet(url, listener, forceRefresh, shouldCache, isJson, new LimitedRetryPolicy(2));
    }

    @Override
    public void executeGet(String url, final ProgressResponseListener listener,
                           boolean forceRefresh, boolean shouldCache,
                           boolean isJson, RetryPolicy policy) {
        if (TimeConstants.isLogEnabled()) AppLog.logDebug2(TAG, "httpGet url " + url);

        checkHost(url);

        Request request;
        // JSON mode parses the body into a JSONObject, and a parse failure reaches the listener as
        // code -4; string mode hands over the decoded text unchanged.
        if (isJson) {
            request = new CallbackJsonRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (listener != null)
                                listener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null)
                        handleError(error, listener);
                }
            }, listener);
        } else {
            request = new CallbackStringRequest(Request.Method.GET, url, null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (listener != null)
                                listener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null)
                        handleError(error, listener);
                }
            }, listener);
        }

        request.setRetryPolicy(policy);

        if (null != listener && !TextUtils.isEmpty(listener.getTag())) {
            request.setTag(listener.getTag());
        } else {
            request.setTag(TAG);
        }

        request.setShouldCache(shouldCache);
        // forceRefresh drops the stored entry before enqueuing so the queue cannot answer from
        // cache; without shouldCache there is nothing to drop. Example: shouldCache true and
        // forceRefresh false may be served a cached copy, while both true goes to the network.
        if (shouldCache && forceRefresh) {
            requestQueue.getCache().remove(request.getCacheKey());
        }

        if (!shouldBlock(url)) {
            requestQueue.add(request);
        } else {
            listener.onError(-1, appContext.getString(R.string.net_error));
        }
    }

    @Override
    public void postBody(String url, String jsonRequest, final ProgressResponseListener listener) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "httpPost url " + url);
            AppLog.logDebug2(TAG, "httpPost requestBody " + jsonRequest);
        }

        checkHost(url);

        // The string is sent unchanged as the body under JsonRequest's JSON content type, and the
        // reply must parse as a JSONObject.
        Request request = new CallbackJsonRequest(Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, listener);
            }
        }, listener);

        request.setRetryPolicy(new LimitedRetryPolicy(2));

        if (null != listener && !TextUtils.isEmpty(listener.getTag())) {
            request.setTag(listener.getTag());
        } else {
            request.setTag(TAG);
        }

        // POST replies are not stored in the Volley cache.
        request.setShouldCache(false);

        if (!shouldBlock(url)) {
            requestQueue.add(request);
        } else {
            listener.onError(-1, appContext.getString(R.string.net_error));
        }
    }

    @Override
    public void postForm(String url, Map<String, String> params,
                         final ProgressResponseListener listener) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "httpPost url " + url);
            // The params are turned into JSON only for this log line; the request itself sends
            // them form-encoded.
            AppLog.logDebug2(TAG, "httpPost requestBody " + new JSONObject(params).toString());
        }

        checkHost(url);

        // FormRequest returns params from getParams, which Volley's default getBody encodes as an
        // application/x-www-form-urlencoded body.
        Request request = new FormRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, listener);
            }
        });

        request.setRetryPolicy(new LimitedRetryPolicy(2));

        if (null != listener && !TextUtils.isEmpty(listener.getTag())) {
            request.setTag(listener.getTag());
        } else {
            request.setTag(TAG);
        }

        request.setShouldCache(false);

        if (!shouldBlock(url)) {
            requestQueue.add(request);
        } else {
            listener.onError(-1, appContext.getString(R.string.net_error));
        }
    }

    /**
     * Reads a bundled asset on a new thread, parses it as one JSON object and posts the outcome to
     * the main thread; it never touches the request queue, so tags, blocking and retries do not
     * apply.
     */
    @Override
    public void loadAsset(final String path, final ProgressResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                ByteArrayOutputStream bos = null;
                JSONObject result = null;
                String errorMsg = null;

                try {
                    is = appContext.getAssets().open(path);

                    bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int i;
                    // Copies in chunks of up to 4096 bytes until read returns -1; a 10000-byte
                    // asset read in full chunks takes reads of 4096, 4096 and 1808 bytes.
                    while ((i = is.read(buffer, 0, 4096)) != -1) {
                        bos.write(buffer, 0, i);
                    }
                    // new String without a charset decodes with the platform default charset.
                    result = new JSONObject(new String(bos.toByteArray()));
                } catch (IOException e) {
                    errorMsg = e.getMessage();
                    e.printStackTrace();
                } catch (JSONException je) {
                    errorMsg = je.getMessage();
                    je.printStackTrace();
                } finally {
                    // If open failed, is and bos are still null; the broad catch absorbs the
                    // resulting NullPointerException.
                    try {
                        is.close();
                    } catch (Exception ignored) {

                    }

                    try {
                        bos.close();
                    } catch (Exception ignored) {

                    }
                }

                final JSONObject response = result;
                final String errMsg = errorMsg;
                // The listener is called on the main thread; a null result, from either exception,
                // becomes error -4 carrying the exception message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            listener.onResponse(response);
                        } else {
                            listener.onError(-4, errMsg);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void cancelAll(Object tag) {
        // Cancels queued or running requests whose tag equals the given one; work started by
        // loadAsset is not affected.
        requestQueue.cancelAll(tag);
    }

    /**
     * Maps the Volley error type to a code and reports it with the generic network-error string,
     * so callers tell failures apart by code alone.
     */
    private void handleError(VolleyError error, ProgressResponseListener listener) {
        if (TimeConstants.isLogEnabled())
            AppLog.logDebug2(TAG, "onErrorResponse, error=" + error);

        // -8 is kept for any error matched by none of the checks below.
        int errorCode = -8;

        // NoConnectionError extends NetworkError in Volley, so it has to be tested before
        // NetworkError or it would come out as -1 instead of -5.
        if (error instanceof NoConnectionError) {
            errorCode = -5;
        } else if (error instanceof ServerError) {
            errorCode = -2;
        } else if (error instanceof AuthFailureError) {
            errorCode = -3;
        } else if (error instanceof ParseError) {
            errorCode = -4;
        } else if (error instanceof NetworkError) {
            errorCode = -1;
        } else if (error instanceof TimeoutError) {
            errorCode = -6;
        } else if (error instanceof UnknownHostError) {
            errorCode = -7;
        }

        listener.onError(errorCode, appContext.getString(R.string.net_error));
    }

    /**
     * POST request whose params Volley form-encodes and whose reply is parsed as a JSONObject,
     * sent with the shared headers.
     */
    public class FormRequest extends Request<JSONObject> {

        protected static final String ENCODING = "utf-8";

        private Map<String, String> params;
        private final Response.Listener<JSONObject> listener;

        public FormRequest(int method, String url, Map<String, String> params,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.listener = listener;
        }

        public FormRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
            // A null params map selects GET, anything else POST.
            this(params == null ? Method.GET : Method.POST, url, params, listener, errorListener);
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            listener.onResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return params;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the response Content-Type, falling back to utf-8 when it
                // names none; a bad charset or a non-JSON body becomes a ParseError, which
                // handleError reports as -4.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, ENCODING));

                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {

                return Response.error(new ParseError(e));

            } catch (JSONException je) {

                return Response.error(new ParseError(je));

            }
        }

    }

    /**
     * Builds the whole multipart body in memory, text fields first and then at most one file part
     * named "file", and parses the reply as JSON.
     */
    public class MultipartFormRequest extends Request<JSONObject> {

        protected static final String ENCODING = "utf-8";

        private Map<String, String> params;
        private final Response.Listener<JSONObject> listener;
        private File file;

        public MultipartFormRequest(String url, Map<String, String> params, File file,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params;
            this.listener = listener;
            this.file = file;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            listener.onResponse(response);
        }

        @Override
        public byte[] getBody() {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] fileData;
            // populate text payload
            Map<String, String> params = this.params;
            // Fields follow the map's iteration order; each part is a boundary line, a
            // Content-Disposition header, an empty line, the UTF-8 value and a closing CRLF. A
            // null value throws NullPointerException.
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    String value = params.get(key);
                    try {
                        byteStream.write((TWO_HYPHENS + BOUNDARY + CRLF).getBytes(Charset.forName("UTF-8")));
                        byteStream.write(("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF)
                                .getBytes(Charset.forName("UTF-8")));
                        byteStream.write(CRLF.getBytes(Charset.forName("UTF-8")));
                        byteStream.write(value.getBytes(Charset.forName("UTF-8")));
                        byteStream.write(CRLF.getBytes(Charset.forName("UTF-8")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // populate file payload
            File f = this.file;
            // A missing or empty file adds no file part, leaving only the text parts and the
            // closing boundary.
            if (f != null && f.length() > 0) {
                try {
                    // The whole file is loaded into one array sized by its length cast to int,
                    // then copied into the body.
                    fileData = new byte[(int) file.length()];
                    FileInputStream fileInput = new FileInputStream(file);
                    try {
                        fileInput.read(fileData);
                    } finally {
                        fileInput.close();
                    }
                    byteStream.write((TWO_HYPHENS + BOUNDARY + CRLF).getBytes(Charset.forName("UTF-8")));
                    byteStream.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"" + CRLF).getBytes(Charset.forName("UTF-8")));
                    byteStream.write(CRLF.getBytes(Charset.forName("UTF-8")));
                    byteStream.write(fileData);
                    byteStream.write(CRLF.getBytes(Charset.forName("UTF-8")));

                } catch (IOException e) {
                    // An IOException while reading drops the file part, but the closing boundary
                    // below is still written, so the request goes out without the file.
                    e.printStackTrace();
                }
            }
            try {
                // The closing delimiter adds two trailing hyphens, which marks the end of the
                // multipart body.
                byteStream.write((TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF)
                        .getBytes(Charset.forName("UTF-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return byteStream.toByteArray();
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, ENCODING));

                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {

                return Response.error(new ParseError(e));

            } catch (JSONException je) {

                return Response.error(new ParseError(je));

            }
        }

        @Override
        public String getBodyContentType() {
            // Gives multipart/form-data;boundary=######, which must match the BOUNDARY written
            // into getBody.
            return MULTIPART_CONTENT_TYPE + ";boundary=" + BOUNDARY;
        }
    }

    /**
     * Retry policy with a fixed 10-second timeout per attempt and no backoff; retries stop when
     * the retry count passes maxRetries or when AppHelper.isConnectedToPluginWifi reports true.
     */
    public static class LimitedRetryPolicy implements RetryPolicy {
        private final int maxRetries;
        /**
         * Counts failed attempts per instance; the request methods create a fresh policy per
         * request, except getWithRetry and deleteWithPolicy, which use the caller's.
         */
        private int retryCount;

        public LimitedRetryPolicy(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        protected boolean canRetry() {
            // Example with maxRetries 2: the first two failures raise retryCount to 1 and 2 and
            // the request is resent; the third raises it to 3, 3 <= 2 is false and the error is
            // thrown, so at most three attempts run.
            return retryCount <= maxRetries;
        }

        @Override
        public int getCurrentRetryCount() {
            return retryCount;
        }

        @Override
        public int getCurrentTimeout() {
            return DEFAULT_TIMEOUT;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            retryCount++;
            // When isConnectedToPluginWifi is true the first failure is final, whatever maxRetries
            // is; throwing the error is how Volley learns to stop retrying and deliver it.
            if (AppHelper.isConnectedToPluginWifi(BaseApplication.getAppContext()) || !canRetry()) {
                throw error;
            }
        }
    }

    /**
     * JsonRequest that first tells the ProgressResponseListener whether the response carried a
     * positive network time, then parses the body as a JSONObject.
     */
    public class CallbackJsonRequest extends JsonRequest<JSONObject> {
        ProgressResponseListener callback;

        public CallbackJsonRequest(int method, String url, String requestBody,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                                   ProgressResponseListener callback) {
            super(method, url, requestBody, listener, errorListener);
            this.callback = callback;
        }

        public CallbackJsonRequest(String url, String requestBody,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                                   ProgressResponseListener callback) {
            // A null body selects GET, otherwise POST.
            this(requestBody == null ? Method.GET : Method.POST,
                    url, requestBody, listener, errorListener, callback);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // parseNetworkResponse runs on a Volley dispatcher thread, so setLoading is called
            // there, before the response is delivered.
            ProgressResponseListener callback = this.callback;
            if (callback != null) {
                callback.setLoading(response.networkTimeMs > 0);
            }

            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {

                return Response.error(new ParseError(e));

            } catch (JSONException je) {

                return Response.error(new ParseError(je));

            }
        }
    }

    /**
     * Works like CallbackJsonRequest but hands the decoded body to the listener as a String; only
     * an unsupported charset yields a ParseError.
     */
    public class CallbackStringRequest extends JsonRequest<String> {
        ProgressResponseListener callback;

        public CallbackStringRequest(int method, String url, String requestBody,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener,
                                     ProgressResponseListener callback) {
            super(method, url, requestBody, listener, errorListener);
            this.callback = callback;
        }

        public CallbackStringRequest(String url, String requestBody,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener,
                                     ProgressResponseListener callback) {
            this(requestBody == null ? Method.GET : Method.POST,
                    url, requestBody, listener, errorListener, callback);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            ProgressResponseListener callback = this.callback;
            if (callback != null) {
                callback.setLoading(response.networkTimeMs > 0);
            }

            try {
                String stringResp = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                return Response.success(stringResp,
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {

                return Response.error(new ParseError(e));

            }
        }
    }

    /**
     * Builds a fresh map on each call holding _os_, _product_ and _ver_, skipping empty values;
     * getHeaders of all four request classes returns exactly this map.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> requestHeaders = new HashMap<>();

        // osName is fixed to "Android", so _os_ is sent on every request.
        if (!TextUtils.isEmpty(osName)) {
            requestHeaders.put("_os_", osName);
        }

        if (!TextUtils.isEmpty(productName)) {
            requestHeaders.put("_product_", productName);
        }

        if (!TextUtils.isEmpty(appVersion)) {
            requestHeaders.put("_ver_", appVersion);
        }

        return requestHeaders;
    }
}
