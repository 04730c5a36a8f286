/*
 * Implements ImageDisplayer on Volley's ImageLoader. A process-wide instance builds one
 * RequestQueue with a single network thread, a disk cache under the app cache directory, and a
 * user agent made from package name and version code. It pairs that queue with a 30 MB in-memory
 * LRU bitmap cache. The display methods tag each ImageView with the media string it last requested
 * and skip a repeat request for that string. They ignore late responses for a string the view no
 * longer carries, so reused views do not show another image. loadBitmap reports to a listener
 * instead, and the Refresh variants throw.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.util.LruCache;
import android.widget.ImageView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.mibetro.midrive.volley.UnknownHostError;
import com.android.volley.VolleyError;
import com.mibetro.midrive.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * volley图片加载
 */
public class VolleyImageLoader implements ImageDisplayer {

    /**
     * Reads and writes bitmaps through LruImageCache before the queue touches disk or network.
     */
    private ImageLoader imageLoader;
    /**
     * Built by the first getInstance call and reused afterwards.
     */
    private static VolleyImageLoader instance;
    private RequestQueue requestQueue;
    private static final String  TAG = "VolleyImageLoader";

    private VolleyImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context.getApplicationContext(), true);
        // Disk cache lives in the imDeviceCache folder inside the cache directory.
        File rootCache = new File(cacheDir, "imDeviceCache");
        // Fallback when package info cannot be read; the empty catch keeps it. Otherwise the agent
        // is, for example, "pkg.name/42" for version code 42.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        BasicNetwork network = new BasicNetwork(new HttpClientStack(AndroidHttpClient.newInstance(userAgent)));

        // A pool size of 1 means network fetches run one at a time; start must run before
        // ImageLoader issues requests.
        requestQueue = new RequestQueue(new DiskBasedCache(rootCache), network, 1);
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new LruImageCache());
    }

    protected static VolleyImageLoader getInstance(Context context) {
        if (instance == null) {
            // Built from the application context; the argument of every later call is ignored.
            instance = new VolleyImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void displayLarge(final String media, final ImageView view) {
        // A view already tagged with this media string gets no new request.
        String url = (String) view.getTag(R.integer.image_url_tag);
        if (url != null && url.equals(media)) {
            return;
        }
        // Solid image_default_color placeholder, shown on error and whenever the response carries
        // no bitmap.
        final Drawable mPlaceholderDrawable = new ColorDrawable(
                view.getContext().getResources().getColor(R.color.image_default_color));
        // The tag is set before get because ImageLoader can call onResponse synchronously, and the
        // check below needs the new value.
        view.setTag(R.integer.image_url_tag, media);
        imageLoader.get(media, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setImageDrawable(mPlaceholderDrawable);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Drops a response for a media string the view no longer holds, such as after the
                // view was rebound to another image.
                if (!media.equals(view.getTag(R.integer.image_url_tag))) {
                    return;
                }
                // Volley first calls back immediately with a null bitmap when nothing is cached,
                // so the placeholder shows while loading.
                if(response.getBitmap() != null){
                    view.setImageBitmap(response.getBitmap());
                }else{
                    view.setImageDrawable(mPlaceholderDrawable);
                }
            }
        },720,1280);
    }


    @Override
    public void display(final String media, final ImageView view) {
        String url = (String) view.getTag(R.integer.image_url_tag);
        if (url != null && url.equals(media)) {
            return;
        }
        view.setTag(R.integer.image_url_tag, media);
        // Volley's stock listener with 0 as both default and error resource; it sets the bitmap
        // when one is present.
        final ImageLoader.ImageListener inner = ImageLoader.getImageListener(view, 0, 0);
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                inner.onErrorResponse(error);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Same stale-view check as displayLarge before letting the stock listener touch
                // the view.
                if (media.equals(view.getTag(R.integer.image_url_tag))) {
                    inner.onResponse(response, isImmediate);
                }
            }
        };
        // Decoding is limited to 480 by 800.
        imageLoader.get(media, listener, 480, 800);
    }

    @Override
    public void displayLargeRefresh(String media, ImageView view, boolean forceRefresh) {
        // Refresh is unsupported here; each Refresh method always throws.
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void displayRefresh(String media, ImageView view, boolean forceRefresh) {
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void loadBitmap(final String media, final ImageLoadingListener2 listener) {
        imageLoader.get(media, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Subclass checks must precede the NetworkError branch, since Volley's
                // NoConnectionError extends NetworkError. Unknown host, no connection, network and
                // auth errors map to FAIL_NETWORK_DENIED; parse errors to FAIL_DECODING_ERROR;
                // timeouts and server errors to FAIL_IO_ERROR; anything else to FAIL_UNKNOWN.
                if (error instanceof UnknownHostError || error instanceof NoConnectionError) {
                    listener.onLoadingFailed(media, null, ImageLoadingListener2.FAIL_NETWORK_DENIED);
                } else if (error instanceof NetworkError) {
                    listener.onLoadingFailed(media, null, ImageLoadingListener2.FAIL_NETWORK_DENIED);
                } else if (error instanceof AuthFailureError) {
                    listener.onLoadingFailed(media, null, ImageLoadingListener2.FAIL_NETWORK_DENIED);
                } else if (error instanceof ParseError) {
                    listener.onLoadingFailed(media, null, ImageLoadingListener2.FAIL_DECODING_ERROR);
                } else if (error instanceof TimeoutError || error instanceof ServerError) {
                    listener.onLoadingFailed(media, null, ImageLoadingListener2.FAIL_IO_ERROR);
                } else {
                    listener.onLoadingFailed(media, null, ImageLoadingListener2.FAIL_UNKNOWN);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Skips Volley's immediate null-bitmap callback, so the listener sees only a real
                // bitmap, with a null view.
                if(response.getBitmap() != null){
                    listener.onLoadingComplete(media,null,response.getBitmap());
                }
            }
        }, 0, 0);

    }

    @Override
    public void loadBitmapRefresh(String media, ImageLoadingListener2 listener, boolean forceRefresh) {
        throw new IllegalArgumentException("not support refresh!");
    }

    /**
     * Volley passes cache keys that combine the URL with the requested size, so one URL at
     * 720x1280 and 480x800 is stored twice.
     */
    public class LruImageCache implements ImageLoader.ImageCache {


        /**
         * Budget of 31,457,280 bytes, with each entry sized as row bytes times height. A 720x1280
         * ARGB_8888 bitmap is 2880 × 1280 = 3,686,400 bytes, so about 8 fit before the least
         * recently used is evicted.
         */
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }

    }
}
