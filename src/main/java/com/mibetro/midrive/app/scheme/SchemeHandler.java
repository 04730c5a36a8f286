/*
 * Contract for URI handlers: a scheme, a match test and an action.
 */
package com.mibetro.midrive.app.scheme;

import android.content.Context;
import android.net.Uri;

public interface SchemeHandler {

    boolean canHandle(Uri uri);
    String getScheme();
    void handle(Context context, Uri uri, Object payload);

}
