/*
 * Sends one HTTP request through a Volley client from RequestQueueProvider and hands the outcome
 * to a ProxyCallback as a ProxyResponse. A non-empty body selects POST and a null or empty one
 * selects GET. Headers passed by the caller serve as the request headers and can also set the body
 * charset and the content type. Success yields a head with the HTTP status and response headers
 * plus the decoded body text, while every Volley failure yields a head holding only a negative
 * code chosen by error type. Two private helpers convert between "Name: value" header strings and
 * a name-to-value map.
 */
package com.mibetro.midrive.base.service.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.model.ProxyResponseHead;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class ProxyRequestSender {

    /**
     * Charset used whenever headers name none, e.g. a response whose Content-Type has no charset
     * is decoded as UTF-8.
     */
    protected static final String DEFAULT_ENCODING = "utf-8";

    private Context context;

    public ProxyRequestSender(Context context) {
        // Holding the application context rather than the given one keeps a short-lived Activity
        // from being retained by this sender.
        this.context = context.getApplicationContext();
    }

    /**
     * Receives both outcomes: a failure can be told apart by its negative status code and by
     * having no body set.
     */
    public interface ProxyCallback{

        void onProxyResponse(ProxyResponse response);
    }

    /**
     * Looks up the client on each request instead of keeping it in a field.
     */
    private HttpRequester getRequestQueue() {
        return RequestQueueProvider.getAltCachedClient(context);
    }

    public void sendRequest(String url, final String body, final Map<String, String> headers, final ProxyCallback callback) {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Starts at -8 for unrecognised errors; in Volley NoConnectionError extends
                // NetworkError, so it is tested first, otherwise a lost connection would map to -1
                // instead of -5, e.g. a TimeoutError falls through to -6.
                int errorCode = -8;
                if(error instanceof NoConnectionError){
                    errorCode = -5;
                } else if(error instanceof ServerError){
                    errorCode = -2;
                } else if(error instanceof AuthFailureError){
                    errorCode = -3;
                } else if(error instanceof ParseError){
                    errorCode = -4;
                } else if(error instanceof NetworkError){
                    errorCode = -1;
                } else if(error instanceof TimeoutError){
                    errorCode = -6;
                } else {
                    errorCode = -8;
                }
                // The failure result carries only a head with the negative code; no headers or
                // body are set on it.
                ProxyResponseHead proxyResponseHead = new ProxyResponseHead();
                proxyResponseHead.setStatusCode(errorCode);
                ProxyResponse response = new ProxyResponse();
                response.setHead(proxyResponseHead);
                callback.onProxyResponse(response);
            }
        };

        // Method choice rests only on the body: body "a=1" gives POST, body null or "" gives GET.
        Request<ProxyResponse> request = new Request<ProxyResponse>(!TextUtils.isEmpty(body) ? Request.Method.POST : Request.Method.GET, url, errorListener) {
            @Override
            public byte[] getBody() {
                String paramsEncoding = DEFAULT_ENCODING;
                // The charset comes from the Content-Type in the caller's headers when any are
                // given, e.g. "text/plain; charset=ISO-8859-1" encodes with ISO-8859-1, and
                // otherwise stays utf-8.
                if (headers != null && headers.size() > 0) {
                    paramsEncoding = HttpHeaderParser.parseCharset(headers, DEFAULT_ENCODING);
                }
                try {
                    // An empty body returns null so that no request body is written.
                    return TextUtils.isEmpty(body) ? null : body.getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, DEFAULT_ENCODING);
                    return null;
                }
            }

            @Override
            protected void deliverResponse(ProxyResponse response) {
                callback.onProxyResponse(response);
            }

            @Override
            public String getBodyContentType() {
                try {
                    // A caller-supplied Content-type header, matched case-insensitively, wins over
                    // the default, e.g. {"content-type": "application/json"} returns
                    // "application/json".
                    Map<String, String> customHeaders = getHeaders();
                    if (customHeaders != null && customHeaders.size() > 0) {
                        for (Map.Entry<String, String> header : customHeaders.entrySet()) {
                            if (header.getKey().equalsIgnoreCase("Content-type")) {
                                return header.getValue();
                            }
                        }
                    }
                } catch (AuthFailureError e) {
                    // An AuthFailureError cannot come from getHeaders here, since it only returns
                    // the stored map, so printing it is enough before using the default.
                    e.printStackTrace();
                }
                // Fallback form encoding, using Volley's params charset.
                return "application/x-www-form-urlencoded" + "; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returning an empty map instead of null gives Volley a usable header map when the
                // caller passed none.
                if (headers != null) {
                    return headers;
                }
                return Collections.emptyMap();
            }

            @Override
            protected Response<ProxyResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Text is decoded with the charset named in the response headers, falling back
                    // to utf-8.
                    String responseBody = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers, DEFAULT_ENCODING));

                    ProxyResponseHead proxyResponseHead = new ProxyResponseHead();
                    proxyResponseHead.setStatusCode(response.statusCode);
                    proxyResponseHead.setHeaders(response.headers);
                    ProxyResponse proxyResponse = new ProxyResponse();
                    proxyResponse.setHead(proxyResponseHead);
                    proxyResponse.setResponseBody(responseBody);

                    // Cache metadata is derived from the response headers, so the queue's cache
                    // can store and reuse this result.
                    return Response.success(proxyResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // This error goes to the error listener above, where a ParseError becomes
                    // status -4.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // 10000 ms initial timeout, up to 3 retries, and each retry grows the timeout by 1.2 times
        // itself: 10000, then 22000, then 48400 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.2f));
        getRequestQueue().addRequest(request);
    }

    /**
     * Splits each "Name: value" string at the colon and trims the value, e.g. "Accept: text/html"
     * gives "Accept" mapped to "text/html"; a string without a colon throws inside the try and is
     * skipped. Null or empty input returns null rather than an empty map.
     */
    private Map<String, String> toHeaderMap(List<String> headers) {
        if (headers != null && headers.size() > 0) {
            Map<String, String> headerMap = new HashMap<>();
            for (String header : headers) {
                try {
                    String[] s = header.split(":");
                    headerMap.put(s[0], s[1].trim());
                } catch (Exception e) {
                    // do nothing
                }
            }
            return headerMap;
        }

        return null;
    }

    /**
     * Inverse of toHeaderMap, joining each entry as "Name: value"; a null or empty map returns
     * null.
     */
    private List<String> toHeaderList(Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            List<String> headerList = new ArrayList<>();
            for (Map.Entry header : headers.entrySet()) {
                headerList.add(header.getKey() + ": "+header.getValue());
            }
            return headerList;
        }

        return null;
    }

}
