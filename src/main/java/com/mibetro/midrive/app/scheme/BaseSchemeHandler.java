/*
 * Base for handlers that match a URI by its scheme and then run the subclass's process step. The
 * caller's payload is stored first, so process can read it through getPayload.
 */
package com.mibetro.midrive.app.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

abstract class BaseSchemeHandler implements SchemeHandler {
    public String scheme;
    public Object payload;

    public BaseSchemeHandler(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public boolean canHandle(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Compares only the scheme, so subclasses that need a path must add their own check.
        return getScheme().equals(uri.getScheme());
    }

    public Object getPayload() {
        return payload;
    }

    protected abstract void process(Context context, Uri uri);

    @Override
    public final void handle(Context context, Uri uri, Object payload) {
        this.payload = payload;
        process(context, uri);

    }

    /**
     * Null or empty input gives an empty string.
     */
    static String decodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLDecoder.decode(value);
        }
        return "";
    }

    @Override
    public String getScheme() {
        return scheme;
    }
}
