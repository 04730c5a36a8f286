/*
 * Static accessors for two image displayers, backed by VolleyImageLoader and ImageLoaderManager,
 * and two HttpService requesters that differ only in the flag passed to getInstance: true from
 * getCachedClient, false from getAltCachedClient.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;

public class RequestQueueProvider {

    public static ImageDisplayer getClient(Context context) {
        return VolleyImageLoader.getInstance(context);
    }

    public static HttpRequester getCachedClient(Context context) {
        return HttpService.getInstance(context, true);
    }

    public static ImageDisplayer getAltClient(Context context) {
        return ImageLoaderManager.getInstance(context);
    }

    public static HttpRequester getAltCachedClient(Context context) {
        return HttpService.getInstance(context, false);
    }
}
