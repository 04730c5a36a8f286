/*
 * Holds a proxied reply as a head object plus the raw body string; the fields are public, so the
 * getters and setters are only one of two paths to the same values.
 */
package com.mibetro.midrive.base.model;

public class ProxyResponse {

    public ProxyResponseHead head;
    public String responseBody;

    public ProxyResponseHead getHead() {
        return head;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setHead(ProxyResponseHead head) {
        this.head = head;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
