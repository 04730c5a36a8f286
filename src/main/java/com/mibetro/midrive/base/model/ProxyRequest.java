package com.mibetro.midrive.base.model;

import java.util.Map;

/**
 * An HTTP request that a web page hands to the app to send for it; requestCode ties the answer
 * back to the page's callback.
 */
public class ProxyRequest {
    public String requestCode;
    public String url;
    public String requestBody;
    public Map<String, String> headers;
}
