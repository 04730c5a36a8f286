package com.mibetro.midrive.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import java.io.File;

/**
 * Builds a request queue on the given stack, with its disk cache in a folder of the app's cache
 * directory and a given number of network threads.
 */
public class Volley {

    private static final String DEFAULT_CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        return newRequestQueue(context, stack, 4, DEFAULT_CACHE_DIR);
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int threadPoolSize,
                                               String cacheDirName) {
        File cacheDir = new File(context.getCacheDir(), cacheDirName);
        return new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack), threadPoolSize);
    }
}
