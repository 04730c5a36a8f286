/*
 * Implements Volley's HttpStack on top of an OkHttp client: each Volley request is translated into
 * an OkHttp request and executed synchronously, and the OkHttp response is rebuilt as an Apache
 * HttpResponse that Volley can read. Each request runs on a clone of the shared client, with the
 * request's timeout applied to connect, read and write. When the host cannot be resolved, the URL
 * is rewritten using the prefix map filled by addHeader and sent once more. A Stetho network
 * interceptor is attached to whichever client is passed in.
 */
package com.mibetro.midrive.base.service.proxy;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import com.android.volley.AuthFailureError;

import com.android.volley.toolbox.HttpStack;
import com.facebook.stetho.okhttp.StethoInterceptor;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class RequestConfig implements HttpStack {
    private final OkHttpClient client;

    /**
     * Not sent as headers: each key is a URL prefix and each value its replacement, consulted only
     * after an UnknownHostException.
     */
    private Map<String,String> extraHeaders = new HashMap<String, String>();

    public RequestConfig() {
        this(new OkHttpClient());
    }

    public void addHeader(String key,String value){
        extraHeaders.put(key,value);
    }

    public RequestConfig(OkHttpClient client) {
        // Adds to the passed client's own interceptor list, so the caller's client object is
        // changed as well.
        client.networkInterceptors().add(new StethoInterceptor());
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Cloning keeps these per-request timeouts off the shared client that later requests start
        // from.
        OkHttpClient client = this.client.clone();
        int timeoutMs = request.getTimeoutMs();

        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        Request.Builder okHttpRequestBuilder = new Request.Builder();
        okHttpRequestBuilder.url(request.getUrl());

        Map<String, String> headers = request.getHeaders();
        // Request headers go first, then additionalHeaders; addHeader appends, so a name present
        // in both maps is sent twice.
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }

        setConnectionParametersForRequest(okHttpRequestBuilder, request);

        Request okHttpRequest = okHttpRequestBuilder.build();
        Response okHttpResponse = null;
        try {
            okHttpResponse = client.newCall(okHttpRequest).execute();
        } catch (UnknownHostException e) {
            String url = null;
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                // HashMap order is unspecified, so when several keys prefix the URL, which one is
                // used is not fixed. replaceFirst treats the key as a regular expression and the
                // value as a replacement string; with key K and value V, the URL "K/path" becomes
                // "V/path".
                if (entry != null && request.getUrl().startsWith(entry.getKey())) {
                    url = request.getUrl().replaceFirst(entry.getKey(), entry.getValue());
                    break;
                }
            }
            if (!TextUtils.isEmpty(url)) {
                okHttpRequestBuilder.url(url);
                okHttpRequest = okHttpRequestBuilder.build();
                // The retry reuses the builder, keeping its headers, method and body; if it fails
                // too, its exception goes to the caller.
                okHttpResponse = client.newCall(okHttpRequest).execute();
            } else {
                throw e;
            }
        }
        BasicStatusLine responseStatus = new BasicStatusLine(toProtocolVersion(okHttpResponse.protocol()),
                okHttpResponse.code(), okHttpResponse.message());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        // The entity wraps the body's stream without reading it, so the body is read only when the
        // caller consumes it.
        response.setEntity(toHttpEntity(okHttpResponse));

        Headers responseHeaders = okHttpResponse.headers();
        for (int i = 0, len = responseHeaders.size(); i < len; i++) {
            final String name = responseHeaders.name(i), value = responseHeaders.value(i);
            // Headers with a null name are skipped.
            if (name != null) {
                response.addHeader(new BasicHeader(name, value));
            }
        }
        return response;
    }

    /**
     * 根据相应信息构建entity
     */
    private static HttpEntity toHttpEntity(Response response) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = response.body();

        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        // The Content-Encoding header is copied unchanged, and the content type is set only when
        // the body declares one.
        entity.setContentEncoding(response.header("Content-Encoding"));

        if (body.contentType() != null) {
            entity.setContentType(body.contentType().toString());
        }
        return entity;
    }

    /**
     * 构建请求
     */
    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(Request.Builder okHttpRequestBuilder,
                                                          com.android.volley.Request<?> request) throws IOException, AuthFailureError {
        // DEPRECATED_GET_OR_POST sends a POST only when getPostBody is non-null and otherwise
        // keeps the builder's default GET. POST, PUT and PATCH take their body from
        // buildRequestBody; OPTIONS and TRACE go through method() with no body; any other value
        // throws IllegalStateException.
        switch (request.getMethod()) {
            case com.android.volley.Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    okHttpRequestBuilder.post(RequestBody.create(MediaType.parse(request
                            .getPostBodyContentType()), postBody));
                }
                break;
            case com.android.volley.Request.Method.GET:
                okHttpRequestBuilder.get();
                break;
            case com.android.volley.Request.Method.DELETE:
                okHttpRequestBuilder.delete();
                break;
            case com.android.volley.Request.Method.POST:
                okHttpRequestBuilder.post(buildRequestBody(request));
                break;
            case com.android.volley.Request.Method.PUT:
                okHttpRequestBuilder.put(buildRequestBody(request));
                break;
            case com.android.volley.Request.Method.HEAD:
                okHttpRequestBuilder.head();
                break;
            case com.android.volley.Request.Method.OPTIONS:
                okHttpRequestBuilder.method("OPTIONS", (RequestBody) null);
                break;
            case com.android.volley.Request.Method.TRACE:
                okHttpRequestBuilder.method("TRACE", (RequestBody) null);
                break;
            case com.android.volley.Request.Method.PATCH:
                okHttpRequestBuilder.patch(buildRequestBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * 转协议
     */
    private static ProtocolVersion toProtocolVersion(Protocol protocol) {
        // HTTP versions map to their own numbers, SPDY_3 is reported as protocol "SPDY" version
        // 3.1, and any other value ends in the IllegalAccessError below.
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_1_1:
                return new ProtocolVersion("HTTP", 1, 1);
            case SPDY_3:
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
        }
        throw new IllegalAccessError("Unkwown protocol");
    }

    private static RequestBody buildRequestBody(com.android.volley.Request request) throws AuthFailureError {
        byte[] body = request.getBody();
        // A null Volley body yields a null RequestBody, which is passed straight to post, put or
        // patch.
        if (body == null) {
            return null;
        }
        return RequestBody
                .create(MediaType.parse(request.getBodyContentType()), body);
    }

    /**
     * These act on the shared client that performRequest clones for every call, so a handler set
     * here applies to requests made afterwards.
     */
    public CookieHandler getCookieHandler() {
        return client.getCookieHandler();
    }

    public void setCookieHandler(CookieHandler cookieHandler) {
        client.setCookieHandler(cookieHandler);
    }
}
