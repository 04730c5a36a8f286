/*
 * Sends JSON, string, form and multipart HTTP requests through a Volley RequestQueue and reports
 * results or negative error codes to an HttpListener. getInstance keeps two lazily built
 * singletons: one whose queue runs over an HttpClientStack and calls the Wi-Fi binding helper
 * before each request, and one whose stack carries a CookieManager backed by a persistent store.
 * Each public request method logs the URL and builds a request whose callbacks forward to the
 * listener. It then sets a retry policy and a tag, and either queues the request or, when the
 * weakly held interceptor says so, fails it at once with code -1. Volley errors become codes -1 to
 * -7 in handleError, and asset files are read on a background thread with results posted to the
 * main looper.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.proxy.PersistentCookieStore;
import com.mibetro.midrive.base.service.proxy.RequestConfig;
import com.mibetro.midrive.base.service.listener.HttpInterceptor;
import com.mibetro.midrive.base.service.listener.HttpListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetService implements INetService {
    private static final String TAG = NetService.class.getSimpleName();

    /**
     * Initial per-attempt timeout in milliseconds. With DefaultRetryPolicy and a backoff
     * multiplier of 1.0 the timeout doubles on each retry, so the default policy of three retries
     * allows 5 s, 10 s, 20 s and 40 s across its four attempts.
     */
    public static final int TIME_OUT = 5 * 1000;
    public static final String fix = "--";
    /**
     * fix, boundary and enterNewline build the multipart delimiters used by FormRequest. Each part
     * opens with "--######" plus CRLF, and the body ends with "--######--" plus CRLF. The same
     * boundary value is announced in the Content-Type header, so both are built from this one
     * constant.
     */
    public static final String boundary = "######";
    public static final String enterNewline = "\r\n";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Two separate lazily created singletons, one for each value of the bindProcessToWifi flag;
     * they never share a queue or a cookie store.
     */
    private static NetService instance;
    private static NetService deviceInstance;
    private Context mContext;

    /**
     * Returns the singleton for the requested mode, creating it on first use from the application
     * context so no Activity is retained. Later calls with the same flag return the object built
     * first, whatever context is passed.
     */
    protected static NetService getInstance(Context context, boolean bindProcessToWifi) {
        if (bindProcessToWifi) {
            if (deviceInstance == null) {
                deviceInstance = new NetService(context.getApplicationContext(), bindProcessToWifi);
            }
            return deviceInstance;
        } else {
            if (instance == null) {
                instance = new NetService(context.getApplicationContext(), bindProcessToWifi);
            }
            return instance;
        }
    }

    /**
     * The Wi-Fi-bound instance uses an HttpClientStack and has no cookie store. The default
     * instance uses RequestConfig with a persistent cookie store that accepts all cookies. Both
     * queues are started here, so requests run as soon as they are added.
     */
    private NetService(Context context, boolean bindProcessToWifi) {
        mContext = context.getApplicationContext();
        if (bindProcessToWifi) {
            // Fallback user agent, kept when the package lookup below throws
            // NameNotFoundException.
            String userAgent = "volley/0";
            try {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                // The user agent becomes the package name and version code; for example, a package
                // com.example.app at version code 7 yields com.example.app/7.
                userAgent = packageName + "/" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // The Wi-Fi instance gets no cookie store, so mPersistentCookieStore stays null and
            // the cookie methods below do nothing on it.
            mRequestQueue = Volley.newRequestQueue(mContext,
                    new HttpClientStack(AndroidHttpClient.newInstance(userAgent)), 2, "deviceVolley");
            mBindProcessToWifi = bindProcessToWifi;
        } else {
            RequestConfig hurlStack = new RequestConfig();
            mPersistentCookieStore = new PersistentCookieStore(context);
            // The CookieManager reads and writes cookies through the persistent store, and with
            // ACCEPT_ALL it takes every cookie a server sets.
            CookieManager cookieManager = new CookieManager(mPersistentCookieStore, CookiePolicy.ACCEPT_ALL);
            hurlStack.setCookieHandler(cookieManager);
            // Runs after mPersistentCookieStore is assigned, because before that enableCookies
            // does nothing. Passing false starts the store in the mode that omits non-persistent
            // cookies until enableCookies(true) is called.
            enableCookies(false);
            mRequestQueue = Volley.newRequestQueue(mContext, hurlStack);
        }
        mRequestQueue.start();
    }

    /**
     * Shared by every request method, addRequest and cancelAll; it is set once in the constructor.
     */
    private RequestQueue mRequestQueue;
    private boolean mBindProcessToWifi;
    private PersistentCookieStore mPersistentCookieStore;
    /**
     * Bound to the main looper so loadAssetData delivers its callbacks on the main thread and not
     * on its worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Copies every cookie stored for the fromRH URI onto the toRH URI in the same store and leaves
     * the originals in place. It does nothing on the Wi-Fi instance, which has no store, or when
     * the lookup returns null. URI.create throws IllegalArgumentException for a string that is not
     * a valid URI.
     */
    @Override
    public void redirectCookie(@NonNull String fromRH, @NonNull String toRH) {
        if (mPersistentCookieStore != null) {
            List<HttpCookie> cookies = mPersistentCookieStore.get(URI.create(fromRH));
            if (cookies != null) {
                URI uriToRH = URI.create(toRH);
                for (HttpCookie cookie : cookies) {
                    mPersistentCookieStore.add(uriToRH, cookie);
                }
            }
        }
    }

    /**
     * Passes the inverse flag to the store: enable=false makes it omit non-persistent cookies, and
     * enable=true lifts that. It has no effect on the Wi-Fi instance.
     */
    @Override
    public void enableCookies(boolean enable) {
        if (mPersistentCookieStore != null) {
            mPersistentCookieStore.setOmitNonPersistentCookies(!enable);
        }
    }

    /**
     * Called at the start of each request method so the Wi-Fi binding helper runs before the
     * request is queued; the default instance skips it.
     */
    public void checkWifiChannel() {
        if (mBindProcessToWifi) {
            NetworkUtils.bindToWifiNetwork(mContext);
        }
    }

    /**
     * The interceptor is held only through a WeakReference, so once the caller drops it, it can be
     * collected and requests pass again. Passing null clears it directly.
     */
    @Override
    public void setHttpInterceptor(HttpInterceptor httpInterceptor) {
        if (httpInterceptor != null) {
            mRefHttpInterceptor = new WeakReference<>(httpInterceptor);
        } else {
            mRefHttpInterceptor = null;
        }
    }

    private WeakReference<HttpInterceptor> mRefHttpInterceptor;

    /**
     * True only when an interceptor is set, is still reachable and itself returns true; a cleared
     * or collected reference counts as false.
     */
    private boolean shouldInterceptRequest() {
        if (mRefHttpInterceptor != null) {
            HttpInterceptor mHttpInterceptor = mRefHttpInterceptor.get();
            if (mHttpInterceptor != null) {
                return mHttpInterceptor.shouldInterceptRequest();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Queues a request built by the caller as it is: no interception check, Wi-Fi binding, tag or
     * retry policy is applied here.
     */
    @Override
    public void addRequest(Request request) {
        mRequestQueue.add(request);
    }

    /**
     * Default DELETE policy: a 5 s first timeout, three retries and a backoff multiplier of 1.0.
     */
    @Override
    public void httpDelete(String url, final HttpListener httpListener) {
        httpDelete(url, httpListener, new DefaultRetryPolicy(TIME_OUT, 3, 1.0F));
    }

    /**
     * Sends a DELETE with no body. A JSON object response goes to onResponse, and Volley errors go
     * through handleError. The listener is also handed to the request, so parseNetworkResponse can
     * report whether the reply carried a network time.
     */
    @Override
    public void httpDelete(String url, final HttpListener httpListener, RetryPolicy retryPolicy) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "httpDelete url " + url);
        }
        checkWifiChannel();
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.DELETE, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (httpListener != null) {
                            httpListener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (httpListener != null) {
                    handleError(error, httpListener);
                }
            }
        }, httpListener);

        jsonObjRequest.setRetryPolicy(retryPolicy);
        // Tagging with the listener's activity tag lets cancelAll drop every request of one
        // screen; requests without that tag share TAG. Volley matches tags by reference, so
        // cancelAll needs the same object, not just an equal string.
        if (httpListener != null && !TextUtils.isEmpty(httpListener.getActivityTag())) {
            jsonObjRequest.setTag(httpListener.getActivityTag());
        } else {
            jsonObjRequest.setTag(TAG);
        }
        // When intercepted, the request is never queued and the listener gets -1 with the generic
        // network error text at once. That is the same code handleError uses for a network error.
        if (!shouldInterceptRequest()) {
            mRequestQueue.add(jsonObjRequest);
        } else {
            httpListener.onErrorResponse(-1, mContext.getString(R.string.net_error));
        }
    }

    /**
     * Posts a multipart form built by FormRequest from parasMap and an optional file, and the
     * response must be a JSON object. FormRequest sends no extra headers and does not report
     * network time to the listener.
     */
    @Override
    public void httpForm(String url, Map<String, String> parasMap, final File file, final HttpListener httpListener) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "httpForm url " + url);
        }
        checkWifiChannel();
        FormRequest stringRequest = new FormRequest(url, parasMap, file, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (httpListener != null) {
                    httpListener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (httpListener != null) {
                    handleError(error, httpListener);
                }
            }
        });
        // Form uploads retry twice, not three times, giving timeouts of 5 s, 10 s and 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 2, 1.0F));
        if (httpListener != null && !TextUtils.isEmpty(httpListener.getActivityTag())) {
            stringRequest.setTag(httpListener.getActivityTag());
        } else {
            stringRequest.setTag(TAG);
        }
        if (!shouldInterceptRequest()) {
            mRequestQueue.add(stringRequest);
        } else {
            httpListener.onErrorResponse(-1, mContext.getString(R.string.net_error));
        }
    }


    /**
     * These overloads fill in the defaults: JSON parsing and three retries starting at 5 s.
     */
    @Override
    public void httpGet(String url, final HttpListener httpListener, boolean refreshCache, boolean shouldCache) {
        httpGet(url, httpListener, refreshCache, shouldCache, true, new DefaultRetryPolicy(TIME_OUT, 3, 1.0F));
    }

    @Override
    public void httpGet(String url, final HttpListener httpListener, boolean refreshCache, boolean shouldCache, RetryPolicy retryPolicy) {
        httpGet(url, httpListener, refreshCache, shouldCache, true, retryPolicy);
    }

    @Override
    public void httpGet(String url, final HttpListener httpListener, boolean refreshCache, boolean shouldCache, boolean isJson) {
        httpGet(url, httpListener, refreshCache, shouldCache, isJson, new DefaultRetryPolicy(TIME_OUT, 3, 1.0F));
    }

    /**
     * Builds either a JsonObjectRequest, which delivers a JSONObject, or a StringRequest, which
     * delivers the raw body text. Both are sent as GET with no body and share the same listener
     * and error mapping.
     */
    @Override
    public void httpGet(String url, final HttpListener httpListener, boolean refreshCache, boolean shouldCache, boolean isJson, RetryPolicy retryPolicy) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "httpGet url " + url);
        }
        checkWifiChannel();
        JsonRequest request = null;
        if (isJson) {
            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (httpListener != null) {
                                httpListener.onResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (httpListener != null) {
                        handleError(error, httpListener);
                    }
                }
            }, httpListener);
            request = jsonObjRequest;
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (httpListener != null) {
                                httpListener.onResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (httpListener != null) {
                        handleError(error, httpListener);
                    }
                }
            }, httpListener);
            request = stringRequest;
        }
        request.setRetryPolicy(retryPolicy);
        if (httpListener != null && !TextUtils.isEmpty(httpListener.getActivityTag())) {
            request.setTag(httpListener.getActivityTag());
        } else {
            request.setTag(TAG);
        }
        // shouldCache decides whether Volley may store this response and serve it later.
        request.setShouldCache(shouldCache);
        // refreshCache only has an effect together with shouldCache. Removing the entry under this
        // request's cache key before queuing means a stored copy cannot be delivered in place of a
        // network fetch.
        if (shouldCache && refreshCache) {
            mRequestQueue.getCache().remove(request.getCacheKey());
        }
        if (!shouldInterceptRequest()) {
            mRequestQueue.add(request);
        } else if (httpListener != null) {
            httpListener.onErrorResponse(-1, mContext.getString(R.string.net_error));
        }
    }

    /**
     * Turns the map into one JSON object of string values, so {a=1, b=2} becomes
     * {"a":"1","b":"2"}, and then sends it through the string overload.
     */
    @Override
    public void httpPostJson(final String url, Map<String, String> parasMap, final HttpListener httpListener) {
        JSONObject jsonObject = new JSONObject(parasMap);
        httpPostJson(url, jsonObject.toString(), httpListener);
    }

    /**
     * POSTs jsonData as the request body. JsonRequest sends it as UTF-8 with a JSON content type,
     * and the response must parse as a JSON object.
     */
    @Override
    public void httpPostJson(final String url, final String jsonData, final HttpListener httpListener) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "httpPost url " + url);
            AppLog.logDebug2(TAG, "httpPost requestBody " + jsonData);
        }
        checkWifiChannel();
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        httpListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, httpListener);
            }
        }, httpListener);

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 3, 1.0F));
        if (httpListener != null && !TextUtils.isEmpty(httpListener.getActivityTag())) {
            jsonObjRequest.setTag(httpListener.getActivityTag());
        } else {
            jsonObjRequest.setTag(TAG);
        }
        // Keeps POST replies out of Volley's cache.
        jsonObjRequest.setShouldCache(false);
        if (!shouldInterceptRequest()) {
            mRequestQueue.add(jsonObjRequest);
        } else {
            httpListener.onErrorResponse(-1, mContext.getString(R.string.net_error));
        }
    }

    /**
     * POSTs parasMap as form fields through StringObjectRequest, which returns the map from
     * getParams so that Volley encodes it as a URL-encoded body. The logged body is only a JSON
     * view of the same map; the format actually sent is different.
     */
    @Override
    public void httpPostString(final String url, Map<String, String> parasMap, final HttpListener httpListener) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "httpPost url " + url);
            AppLog.logDebug2(TAG, "httpPost requestBody " + new JSONObject(parasMap).toString());
        }
        checkWifiChannel();
        // This request is not given the listener, so it never reports network time through
        // setNetWork.
        StringObjectRequest jsonObjRequest = new StringObjectRequest(Request.Method.POST, url, parasMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        httpListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, httpListener);
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 3, 1.0F));
        if (httpListener != null && !TextUtils.isEmpty(httpListener.getActivityTag())) {
            jsonObjRequest.setTag(httpListener.getActivityTag());
        } else {
            jsonObjRequest.setTag(TAG);
        }
        jsonObjRequest.setShouldCache(false);
        if (!shouldInterceptRequest()) {
            mRequestQueue.add(jsonObjRequest);
        } else {
            httpListener.onErrorResponse(-1, mContext.getString(R.string.net_error));
        }
    }

    /**
     * Reads an asset file on a new thread and parses it as one JSON object. Success goes to
     * onResponse. An IOException or JSONException ends in onErrorResponse(-4, exception message).
     * Both callbacks are posted to the main looper through mHandler.
     */
    @Override
    public void loadAssetData(final String file, final HttpListener httpListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                JSONObject res = null;
                String errorMsg = null;
                try {
                    in = mContext.getAssets().open(file);
                    int len = 0;
                    // Copies the stream in 4096-byte chunks until read returns -1, so the whole
                    // file is gathered in memory before parsing.
                    byte[] data = new byte[4096];
                    while ((len = in.read(data, 0, data.length)) != -1) {
                        out.write(data, 0, len);
                    }
                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    res = new JSONObject(new String(out.toByteArray()));
                } catch (IOException e) {
                    errorMsg = e.getMessage();
                    e.printStackTrace();
                } catch (JSONException e) {
                    errorMsg = e.getMessage();
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
                // Final copies let the posted Runnable capture the results. res stays null on any
                // caught failure, which selects the error branch.
                final JSONObject finalRes = res;
                final String finalErrorMsg = errorMsg;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalRes != null) {
                            httpListener.onResponse(finalRes);
                        } else {
                            httpListener.onErrorResponse(-4, finalErrorMsg);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Cancels queued and running requests whose tag is this object. Volley delivers no callbacks
     * for cancelled requests.
     */
    @Override
    public void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Maps a Volley error to a negative code. The message is always the same net_error string, so
     * callers tell causes apart only by the code. For example, a TimeoutError yields -6, a
     * NoConnectionError -5, and any other VolleyError -7.
     */
    private void handleError(VolleyError error, HttpListener httpListener) {
        if (TimeConstants.isLogEnabled()) {
            AppLog.logDebug2(TAG, "onErrorResponse, error=" + error);
        }
        int type = -7;
        // NoConnectionError is a subclass of NetworkError in Volley, so it is excluded here and
        // reaches the -5 branch. Reordering these tests would change its code to -1.
        if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
            type = -1;
        } else if (error instanceof ServerError) {
            type = -2;
        } else if (error instanceof AuthFailureError) {
            type = -3;
        } else if (error instanceof ParseError) {
            type = -4;
        } else if (error instanceof NoConnectionError) {
            type = -5;
        } else if (error instanceof TimeoutError) {
            type = -6;
        }
        httpListener.onErrorResponse(type, mContext.getString(R.string.net_error));
    }

    /**
     * A POST request whose body is a multipart/form-data payload built in getBody. The reply is
     * decoded with the charset from the headers, or UTF-8 when none is given, and parsed as a JSON
     * object. Parse failures become ParseError, which handleError maps to -4.
     */
    public class FormRequest extends Request<JSONObject> {
        protected static final String PROTOCOL_CHARSET = "utf-8";
        private File mFile;
        private Map<String, String> mParams;
        private final Response.Listener<JSONObject> mListener;

        public FormRequest(String url, Map<String, String> params, File file,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            mParams = params;
            mListener = listener;
            mFile = file;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            mListener.onResponse(response);
        }

        /**
         * Announces the same boundary that getBody writes, so the server can split the body into
         * its parts.
         */
        @Override
        public String getBodyContentType() {
            return MULTIPART_FORM_DATA + ";boundary=" + boundary;
        }

        /**
         * Writes one part per map entry, then an optional part named "file" holding the whole
         * file, then the closing delimiter. Example with params {a=1} and a file f.txt holding hi:
         * "--######", CRLF, Content-Disposition: form-data; name="a", CRLF, CRLF, "1", CRLF. The
         * same pattern follows for name="file"; filename="f.txt" with body hi, and the body ends
         * with "--######--" and CRLF. An IOException is printed, and the body written so far is
         * still returned.
         */
        @Override
        public byte[] getBody() {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            if (mParams != null && mParams.size() > 0) {
                Set<String> keys = mParams.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    String value = (String) mParams.get(key);
                    try {
                        bout.write((fix + boundary + enterNewline).getBytes(Charset.forName("UTF-8")));
                        bout.write(("Content-Disposition: form-data; name=\"" + key
                                + "\"" + enterNewline).getBytes(Charset.forName("UTF-8")));
                        bout.write(enterNewline.getBytes(Charset.forName("UTF-8")));
                        bout.write(value.getBytes(Charset.forName("UTF-8")));
                        bout.write(enterNewline.getBytes(Charset.forName("UTF-8")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null or zero-length file adds no file part. The closing delimiter is written
            // either way, so a call with no params and no file yields only "--######--" plus CRLF.
            if (mFile != null && mFile.length() > 0) {
                try {
                    // The file is read into memory each time getBody runs, with the buffer sized
                    // from File.length().
                    byte[] data = new byte[(int) mFile.length()];
                    FileInputStream fis = new FileInputStream(mFile);
                    try {
                        fis.read(data);
                    } finally {
                        fis.close();
                    }
                    bout.write((fix + boundary + enterNewline).getBytes(Charset.forName("UTF-8")));
                    bout.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                            + mFile.getName() + "\"" + enterNewline).getBytes(Charset.forName("UTF-8")));
                    bout.write(enterNewline.getBytes(Charset.forName("UTF-8")));

                    bout.write(data);

                    bout.write(enterNewline.getBytes(Charset.forName("UTF-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                bout.write((fix + boundary + fix + enterNewline).getBytes(Charset.forName("UTF-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bout.toByteArray();
        }
    }

    /**
     * A JsonRequest that hands back the raw response text without parsing it and tells its
     * HttpListener whether the reply carried a network time. httpGet uses it when isJson is false.
     */
    public class StringRequest extends JsonRequest<String> {
        HttpListener httpListener;

        public StringRequest(int method, String url, String requestBody,
                             Response.Listener<String> listener, Response.ErrorListener errorListener, HttpListener httpListener) {
            super(method, url, requestBody, listener, errorListener);
            this.httpListener = httpListener;
        }

        public StringRequest(String url, String requestBody, Response.Listener<String> listener,
                             Response.ErrorListener errorListener, HttpListener httpListener) {
            // A null body selects GET, and any other body selects POST.
            this(requestBody == null ? Method.GET : Method.POST, url, requestBody,
                    listener, errorListener, httpListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            if (httpListener != null) {
                // Reports true to the listener when the response carries a positive network time.
                // This runs before decoding, so it is reported even when decoding fails.
                httpListener.setNetWork(response.networkTimeMs > 0);
            }
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * Each call returns a new map with three fixed identification headers; no other headers
         * are merged in.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_os_", "Android");
            headers.put("_product_", "MiDriveApp");
            headers.put("_ver_", "V1");
            return headers;
        }
    }

    /**
     * Has the same shape as StringRequest but parses the body into a JSONObject. Malformed JSON or
     * an unknown charset becomes ParseError, which is code -4 in handleError. httpGet, httpDelete
     * and httpPostJson use it.
     */
    public class JsonObjectRequest extends JsonRequest<JSONObject> {
        HttpListener httpListener;

        public JsonObjectRequest(int method, String url, String requestBody,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, HttpListener httpListener) {
            super(method, url, requestBody, listener, errorListener);
            this.httpListener = httpListener;
        }

        public JsonObjectRequest(String url, String requestBody, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, HttpListener httpListener) {
            this(requestBody == null ? Method.GET : Method.POST, url, requestBody,
                    listener, errorListener, httpListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            if (httpListener != null) {
                httpListener.setNetWork(response.networkTimeMs > 0);
            }
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_os_", "Android");
            headers.put("_product_", "MiDriveApp");
            headers.put("_ver_", "V1");
            return headers;
        }
    }

    /**
     * A request whose body is the params map, form-encoded by Volley's default getBody. The reply
     * is parsed as a JSON object, and it sends the same three identification headers as the JSON
     * requests. It declares its own UTF-8 PROTOCOL_CHARSET because it extends Request directly.
     */
    public class StringObjectRequest extends Request<JSONObject> {
        protected static final String PROTOCOL_CHARSET = "utf-8";

        private Map<String, String> mParams;
        private final Response.Listener<JSONObject> mListener;

        public StringObjectRequest(int method, String url, Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mParams = params;
            mListener = listener;
        }

        public StringObjectRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
            // A null params map selects GET; otherwise POST.
            this(params == null ? Method.GET : Method.POST, url, params,
                    listener, errorListener);
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            mListener.onResponse(response);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        /**
         * If this returns null or an empty map, Volley sends no body.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_os_", "Android");
            headers.put("_product_", "MiDriveApp");
            headers.put("_ver_", "V1");
            return headers;
        }
    }
}
