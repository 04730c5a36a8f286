/*
 * Wraps Universal Image Loader as one shared instance that configures the library's global loader
 * once and builds three display-option sets. The display methods record each ImageView's last
 * requested URL in a view tag and skip a repeat request for the same URL. The refresh variants
 * first evict the URL from the memory and disk caches and clear that tag, so the request goes
 * through again. loadBitmap fetches a bitmap without a target view and turns the library's failure
 * types into ImageLoadingListener2 integer codes.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载 封装
 */
public class ImageLoaderManager implements ImageDisplayer {
    private static final String TAG = "ImageLoaderManager";
    private static ImageLoaderManager instance;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsWithPlaceholder;
    private DisplayImageOptions optionsStretched;
    private DisplayImageOptions optionsPlainLoad;

    /**
     * Runs once, from getInstance, so the global loader is configured with these cache and thread
     * settings before any display or load call.
     */
    private ImageLoaderManager(Context context) {
        imageLoader = ImageLoader.getInstance();
        File cacheDir = StorageUtils.getCacheDirectory(context.getApplicationContext(), true);
        File imageCacheDir = new File(cacheDir, "imCache");
        // Memory cache limit is 30 * 1024 * 1024 = 31,457,280 bytes; LIFO order means the most
        // recently requested image is started first when the three worker threads are busy.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(30 * 1024 * 1024)
                .diskCacheSize(60 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(createDiskCache(imageCacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(config);
        // One drawable instance serves as the loading, empty-URI and failure image, so all three
        // states show the same flat color.
        ColorDrawable defaultColorDrawable = new ColorDrawable(context.getResources().getColor(R.color.image_default_color));
        // Used by displayLarge; EXACTLY_STRETCHED scales the bitmap to the view's size and RGB_565
        // stores 2 bytes per pixel with no alpha channel.
        optionsWithPlaceholder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultColorDrawable)
                .showImageForEmptyUri(defaultColorDrawable)
                .showImageOnFail(defaultColorDrawable)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same caching and scaling as the placeholder set but with no placeholders, so display
        // leaves the view's current content in place while loading.
        optionsStretched = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Used by loadBitmap: there is no view to fit, so ImageScaleType.NONE keeps the decoded
        // bitmap at its original size.
        optionsPlainLoad = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Builds a size-bounded disk cache of 60 MB and 100 files with MD5 file names; if the LRU
     * cache cannot be opened (IOException), it falls back to an unbounded cache in the same
     * directory.
     */
    private static DiskCache createDiskCache(File dir) {
        try {
            return new LruDiskCache(dir, null, new Md5FileNameGenerator(), 60 * 1024 * 1024, 100);
        } catch (IOException e) {
            return new UnlimitedDiskCache(dir);
        }
    }

    /**
     * Lazily creates the instance with the application context, so the cached singleton does not
     * hold on to the caller's context; later calls ignore their context argument.
     */
    protected static ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Clearing the tag is what lets the following display call pass its same-URL check; imageView
     * is null when called from loadBitmapRefresh, where only the caches are cleared.
     */
    private void removeCachedImage(String url, ImageView imageView) {
        if (imageView != null) {
            imageView.setTag(R.integer.image_url_tag, null);
        }
        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        imageLoader.getDiskCache().remove(url);
    }

    //////////////////////////// implements ImageDisplayer
    @Override
    public void displayLarge(String url, ImageView imageView) {
        // The tag is set before the load finishes, so e.g. a second call with "a.jpg" after a
        // first "a.jpg" call returns here even if the first load failed; a different URL replaces
        // the tag and starts a new load.
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        if (tag != null && tag.equals(url)) {
            return;
        }
        imageView.setTag(R.integer.image_url_tag, url);
        imageLoader.displayImage(url, imageView, optionsWithPlaceholder);
    }

    @Override
    public void display(String url, ImageView imageView) {
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        if (tag != null && tag.equals(url)) {
            return;
        }
        imageView.setTag(R.integer.image_url_tag, url);
        imageLoader.displayImage(url, imageView, optionsStretched);
    }

    @Override
    public void displayLargeRefresh(String url, ImageView imageView, boolean isRefresh) {
        if (isRefresh) {
            removeCachedImage(url, imageView);
        }
        // Eviction must happen before displayLarge, otherwise the same-URL check would return
        // early and the cached copy would be reused.
        this.displayLarge(url, imageView);
    }

    @Override
    public void displayRefresh(String url, ImageView imageView, boolean isRefresh) {
        if (isRefresh) {
            removeCachedImage(url, imageView);
        }
        // With isRefresh false this behaves exactly like display, including the same-URL skip.
        this.display(url, imageView);
    }

    @Override
    public void loadBitmap(String url, final ImageLoadingListener2 listener) {
        imageLoader.loadImage(url, optionsPlainLoad, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // IO_ERROR is the starting value, so an IO_ERROR failure, or any type not listed
                // below, is reported with that code.
                int code = ImageLoadingListener2.FAIL_IO_ERROR;
                switch (failReason.getType()) {
                    case DECODING_ERROR:
                        code = ImageLoadingListener2.FAIL_DECODING_ERROR;
                        break;
                    case NETWORK_DENIED:
                        code = ImageLoadingListener2.FAIL_NETWORK_DENIED;
                        break;
                    case OUT_OF_MEMORY:
                        code = ImageLoadingListener2.FAIL_OUT_OF_MEMORY;
                        break;
                    case UNKNOWN:
                        code = ImageLoadingListener2.FAIL_UNKNOWN;
                        break;
                }
                listener.onLoadingFailed(imageUri, view, code);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                listener.onLoadingComplete(imageUri, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    @Override
    public void loadBitmapRefresh(String url, ImageLoadingListener2 listener, boolean isRefresh) {
        // No view is involved, so only the memory and disk cache entries for the URL are removed
        // before loading.
        if (isRefresh) removeCachedImage(url, null);
        this.loadBitmap(url, listener);
    }
}
