package com.mibetro.midrive.base.model;

import java.util.Map;

/**
 * Status code and headers of a proxied reply; a failed request carries only a negative code.
 */
public class ProxyResponseHead {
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
