package com.mibetro.midrive.base.service.proxy;

import android.text.TextUtils;

import c.g.a.q;
import c.g.a.s;
import c.g.a.u;
import c.g.a.v;
import c.g.a.w;
import c.g.a.x;
import c.g.a.y;
import c.g.a.z;

import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.toolbox.HttpStack;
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

/**
 * Volley HttpStack that builds each Volley request for the wrapped client and converts the reply
 * into an Apache HttpResponse. A Stetho interceptor is added to every client passed in.
 */
public class RequestConfig implements HttpStack {
    private final u client;

    /**
     * Despite the name, these entries are never sent as headers. Each key is a URL prefix and each
     * value is the replacement used when the host cannot be resolved.
     */
    private Map<String,String> extraHeaders = new HashMap<String, String>();

    public RequestConfig() {
        this(new u());
    }

    public void addHeader(String key,String value){
        extraHeaders.put(key,value);
    }

    public RequestConfig(u client) {
        client.w().add(new StethoInterceptor());
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        u client = this.client.clone();
        int timeoutMs = request.getTimeoutMs();

        // Volley's per-request timeout is applied three times, all in milliseconds.
        client.a(timeoutMs, TimeUnit.MILLISECONDS);
        client.b(timeoutMs, TimeUnit.MILLISECONDS);
        client.c(timeoutMs, TimeUnit.MILLISECONDS);
        w.b_2 okHttpRequestBuilder = new w.b_2();
        okHttpRequestBuilder.b(request.getUrl());

        Map<String, String> headers = request.getHeaders();
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.a(name, headers.get(name));
        }
        // Extra headers from Volley are added after the request's own headers.
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.a(name, additionalHeaders.get(name));
        }

        setConnectionParametersForRequest(okHttpRequestBuilder, request);

        w okHttpRequest = okHttpRequestBuilder.a();
        y okHttpResponse = null;
        try {
            okHttpResponse = client.a(okHttpRequest).b();
        } catch (UnknownHostException e) {
            // Only one retry is made. HashMap order decides which matching prefix wins.
            // replaceFirst reads the key as a regex and the value as a replacement pattern. For
            // example, prefix P with replacement R turns P+"/img" into R+"/img".
            String url = null;
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                if (entry != null && request.getUrl().startsWith(entry.getKey())) {
                    url = request.getUrl().replaceFirst(entry.getKey(), entry.getValue());
                    break;
                }
            }
            if (!TextUtils.isEmpty(url)) {
                okHttpRequestBuilder.b(url);
                okHttpRequest = okHttpRequestBuilder.a();
                okHttpResponse = client.a(okHttpRequest).b();
            } else {
                // With no matching prefix, the original lookup failure propagates.
                throw e;
            }
        }
        BasicStatusLine responseStatus = new BasicStatusLine(toProtocolVersion(okHttpResponse.n()),
                okHttpResponse.e(), okHttpResponse.j());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(toHttpEntity(okHttpResponse));

        q responseHeaders = okHttpResponse.g();
        for (int i = 0, len = responseHeaders.c(); i < len; i++) {
            final String name = responseHeaders.a(i), value = responseHeaders.b(i);
            // Header entries with a null name are skipped.
            if (name != null) {
                response.addHeader(new BasicHeader(name, value));
            }
        }
        return response;
    }

    /**
     * 根据相应信息构建entity
     */
    private static HttpEntity toHttpEntity(y response) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        z body = response.a();

        // The body stream is passed through unread, so the consumer of the entity must read and
        // close it.
        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        entity.setContentEncoding(response.a("Content-Encoding"));

        if (body.contentType() != null) {
            entity.setContentType(body.contentType().c());
        }
        return entity;
    }

    /**
     * 构建请求
     */
    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(w.b_2 okHttpRequestBuilder,
                                                          Request<?> request) throws IOException, AuthFailureError {
        switch (request.getMethod()) {
            // The method is set here only when a post body exists; otherwise the builder's default
            // method stays.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    okHttpRequestBuilder.b(x.a(s.a(request
                            .getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                okHttpRequestBuilder.c();
                break;
            case Request.Method.DELETE:
                okHttpRequestBuilder.b();
                break;
            case Request.Method.POST:
                okHttpRequestBuilder.b(buildRequestBody(request));
                break;
            case Request.Method.PUT:
                okHttpRequestBuilder.c(buildRequestBody(request));
                break;
            case Request.Method.HEAD:
                okHttpRequestBuilder.d();
                break;
            case Request.Method.OPTIONS:
                okHttpRequestBuilder.a("OPTIONS", (x) null);
                break;
            case Request.Method.TRACE:
                okHttpRequestBuilder.a("TRACE", (x) null);
                break;
            case Request.Method.PATCH:
                okHttpRequestBuilder.a(buildRequestBody(request));
                break;
            default:
                // Any Volley method constant not listed here throws.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * 转协议
     */
    private static ProtocolVersion toProtocolVersion(v protocol) {
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_1_1:
                return new ProtocolVersion("HTTP", 1, 1);
            case SPDY_3:
                // SPDY_3 is reported as protocol "SPDY" 3.1. Any constant not listed throws
                // IllegalAccessError.
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
        }
        throw new IllegalAccessError("Unkwown protocol");
    }

    private static x buildRequestBody(Request request) throws AuthFailureError {
        byte[] body = request.getBody();
        // A request without a body gets a null body.
        if (body == null) {
            return null;
        }
        return x
                .a(s.a(request.getBodyContentType()), body);
    }

    public CookieHandler getCookieHandler() {
        return client.h();
    }

    public void setCookieHandler(CookieHandler cookieHandler) {
        client.a(cookieHandler);
    }
}
