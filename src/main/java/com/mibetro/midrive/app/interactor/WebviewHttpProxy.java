/*
 * Runs HTTP requests on behalf of a web view and passes the outcome back as a ProxyResponse
 * holding a status code, headers and body text. performRequest builds an anonymous Volley Request
 * that picks GET or POST from whether the body is empty. It sends the caller's headers, encodes
 * the body in the charset those headers name, and decodes the reply the same way from the response
 * headers. Success and failure both end in the same ProxyResponseHandler.onResponse call, and
 * failures carry only a negative status code in the head. The request is queued on the shared net
 * service with a fixed retry policy.
 */
package com.mibetro.midrive.app.interactor;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.service.INetService;
import com.mibetro.midrive.base.service.ServiceManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Url是代理后的全路径 如果请求类型是post,且有请求body,那么请求的body在requestBody中需要透传给服务器
 */
public class WebviewHttpProxy {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    private Context mContext;

    public WebviewHttpProxy(Context context) {
        // Keeping the application context means the proxy holds no reference to the shorter-lived
        // context that was passed in.
        mContext = context.getApplicationContext();
    }

    private INetService getNetService() {
        return ServiceManager.getNetService(mContext);
    }

    public void performRequest(String url, final String requestBody, final Map<String, String> headers,
                               final ProxyResponseHandler responseHandler) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // -7 is the fallback for any VolleyError not matched below.
                int statusCode = -7;
                // NoConnectionError is tested before NetworkError because Volley makes it a
                // subclass of NetworkError. In the other order, a missing connection would be
                // reported as -1 instead of -5.
                if (error instanceof NoConnectionError) {
                    statusCode = -5;
                } else if (error instanceof ServerError) {
                    statusCode = -2;
                } else if (error instanceof AuthFailureError) {
                    statusCode = -3;
                } else if (error instanceof ParseError) {
                    statusCode = -4;
                } else if (error instanceof NetworkError) {
                    statusCode = -1;
                } else if (error instanceof TimeoutError) {
                    statusCode = -6;
                }
                // A failure is delivered as a normal ProxyResponse whose head has only the
                // negative status code, with null headers and a null body. The handler must
                // therefore check the status code rather than expect a separate error callback.
                ProxyResponseHead head = new ProxyResponseHead();
                head.setStatusCode(statusCode);
                ProxyResponse proxyResponse = new ProxyResponse();
                proxyResponse.setHead(head);
                responseHandler.onResponse(proxyResponse);
            }
        };

        // method 0 is GET, 1 is POST
        Request<ProxyResponse> request = new Request<ProxyResponse>(TextUtils.isEmpty(requestBody) ? 0
                : 1, url, listener) {
            @Override
            protected Response<ProxyResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded with the charset from the response's Content-Type
                    // header, defaulting to utf-8. An unknown charset name becomes a ParseError,
                    // which reaches the listener above as status -4.
                    String r = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                    ProxyResponseHead head = new ProxyResponseHead();
                    head.setStatusCode(response.statusCode);
                    head.setHeaders(response.headers);
                    ProxyResponse proxyResponse = new ProxyResponse();
                    proxyResponse.setHead(head);
                    proxyResponse.setResponseBody(r);
                    // parseCacheHeaders derives the cache entry from the response headers, so
                    // Volley caches the reply only as those headers allow.
                    return Response.success(proxyResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public byte[] getBody() {
                try {
                    String charset = PROTOCOL_CHARSET;
                    // The body charset comes from the caller's Content-Type header when headers
                    // are given; otherwise it is utf-8. For example, application/json;
                    // charset=ISO-8859-1 encodes the body as ISO-8859-1.
                    if (null != headers && headers.size() > 0) {
                        charset = HttpHeaderParser.parseCharset(headers, PROTOCOL_CHARSET);
                    }
                    // An empty or null body sends no bytes, matching the GET method chosen for it.
                    return TextUtils.isEmpty(requestBody) ? null : requestBody.getBytes(charset);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, PROTOCOL_CHARSET);
                    return null;
                }
            }

            @Override
            protected void deliverResponse(ProxyResponse response) {
                // Successful replies reach the same handler as failures, with the real HTTP status
                // code and response headers set.
                responseHandler.onResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null header map is replaced by an empty one so Volley never receives null.
                return headers != null ? headers : Collections.<String, String>emptyMap();
            }

            @Override
            public String getBodyContentType() {
                try {
                    // The header name is matched ignoring case, so Content-Type and content-type
                    // both override the default. getHeaders here never throws, but its declared
                    // AuthFailureError must still be caught.
                    Map<String, String> h = getHeaders();
                    if (null != h && h.size() > 0) {
                        for (Map.Entry<String, String> entry : h.entrySet()) {
                            if (entry.getKey().equalsIgnoreCase("Content-type")) {
                                return entry.getValue();
                            }
                        }
                    }
                } catch (AuthFailureError authFailureError) {
                    authFailureError.printStackTrace();
                }
                // Without such a header, the body is labelled as form data in Volley's parameter
                // encoding.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }
        };
        // The first attempt times out after 10000 ms and up to 3 retries follow, each raising the
        // timeout by 1.2 times its current value, for example from 10000 ms to 22000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.2f));
        // Adding the request to the net service's queue makes the call asynchronous; the handler
        // runs later through deliverResponse or the error listener.
        getNetService().addRequest(request);
    }


    /**
     * Turns lines of the form Name: value into a map, trimming the value. A line without a colon
     * throws inside the try and is skipped, and a null or empty list gives null, not an empty map.
     */
    private Map<String, String> parseHeaders(List<String> list) {
        Map<String, String> map = null;
        if (null != list && list.size() > 0) {
            map = new HashMap<String, String>();
            for (String str : list) {
                try {
                    String[] temp = str.split(":");
                    map.put(temp[0], temp[1].trim());
                } catch (Exception e) {

                }
            }
        }
        return map;
    }

    /**
     * Inverse of parseHeaders: writes each entry as Name: value, and returns null rather than an
     * empty list for null or empty input.
     */
    private List<String> formatHeaders(Map<String, String> headers) {
        List<String> list = null;
        if (null != headers && headers.size() > 0) {
            list = new ArrayList<String>();
            for (Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                list.add(entry.getKey() + ": " + entry.getValue());
            }
        }
        return list;
    }

    /**
     * Receives every outcome of performRequest, success and failure alike.
     */
    public interface ProxyResponseHandler {
        void onResponse(ProxyResponse response);
    }

    /**
     * Plain holder for a request code, URL, body and headers; performRequest takes the URL, body
     * and headers as separate arguments instead.
     */
    public static class ProxyRequest {
        public String requestCode;
        public String url;
        public String requestBody;
        public Map<String, String> headers;

        public String getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(String requestCode) {
            this.requestCode = requestCode;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getRequestBody() {
            return requestBody;
        }

        public void setRequestBody(String requestBody) {
            this.requestBody = requestBody;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    /**
     * statusCode is the HTTP status on success or one of the negative codes from the error
     * listener; headers is null on failure.
     */
    public static class ProxyResponseHead {
        public int statusCode;
        public Map<String, String> headers;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    /**
     * responseBody is the decoded body text on success and stays null on failure.
     */
    public static class ProxyResponse {
        public ProxyResponseHead head;
        public String responseBody;

        public ProxyResponseHead getHead() {
            return head;
        }

        public void setHead(ProxyResponseHead head) {
            this.head = head;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }
    }
}
