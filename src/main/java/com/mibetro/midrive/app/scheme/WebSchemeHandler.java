/*
 * Opens WebViewActivity for the url query parameter of an app-scheme URI, and does nothing if that
 * parameter is missing or empty.
 */
package com.mibetro.midrive.app.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.browser.WebViewActivity;

public class WebSchemeHandler extends BaseSchemeHandler {
    public WebSchemeHandler(String scheme) {
        super(scheme);
    }

    @Override
    protected void process(Context context, Uri uri) {
        // getQueryParameter decodes the value, so the url is passed on in decoded form.
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
