/*
 * Keeps an ordered list of scheme handlers and returns the first one that accepts a URI, or in
 * route handles the URI directly.
 */
package com.mibetro.midrive.app.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;

public class SchemeRouter {
    public static final String TAG = "SchemeRouter";

    private static SchemeRouter instance;
    private ArrayList<SchemeHandler> handlers;

    /**
     * Feed is checked before Web, and the Web handler matches on scheme alone, so any app-scheme
     * URI other than /feed goes to the Web handler.
     */
    private SchemeRouter(String scheme) {
        handlers = new ArrayList<>();
        addHandler(new FeedSchemeHandler(scheme));
        addHandler(new WebSchemeHandler(scheme));
    }

    /**
     * The scheme given on the first call stays fixed for the process; later arguments are ignored.
     */
    public synchronized static SchemeRouter getInstance(String scheme) {
        if (instance == null) {
            instance = new SchemeRouter(scheme);
        }
        return instance;
    }

    private void addHandler(SchemeHandler handler) {
        handlers.add(handler);
    }

    public SchemeHandler findHandler(Uri uri) {
        for (SchemeHandler s : handlers) {
            if (s.canHandle(uri)) {
                return s;
            }
        }
        return null;
    }

    public static void route(Context context, String uri){
        SchemeHandler hand = null;
        Uri thuri = null;
        // An empty string or a URI with no matching handler only logs a message.
        if (!TextUtils.isEmpty(uri)){
            thuri = Uri.parse(uri);
            hand = getInstance(context.getString(R.string.app_scheme)).findHandler(thuri);
        }
        if (thuri != null && hand != null) {
            hand.handle(context, thuri, null);
        } else {
            AppLog.logDebug(TAG, "handleSchema cant resolve");
        }
    }
}
