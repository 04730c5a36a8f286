/*
 * Wraps the Universal Image Loader singleton in one lazily created instance, configured once with
 * a memory cache, a disk cache in the app's own cache directory and an HTTP downloader. Three
 * option sets back the public methods: big images with a placeholder, icons without one, and
 * unscaled bitmaps delivered to a listener. The display methods store the last requested URL in a
 * view tag and skip calls that repeat it. The refresh overloads purge the memory and disk caches
 * and clear that tag first, so the next load really runs.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.proxy.HttpImageDownloader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoader implements IImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Set by the first getInstance call and reused after that.
     */
    private static ImageLoader instance = null;
    private DisplayImageOptions mBigOptions;
    private DisplayImageOptions mIconOptions;
    private DisplayImageOptions mBitmapOptions;
    private com.nostra13.universalimageloader.core.ImageLoader mImageLoader;

    /**
     * Initializes the library's shared loader, so it must run before any display or load call;
     * getInstance ensures this by constructing the instance first.
     */
    private ImageLoader(Context context) {
        mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        File cacheDir = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), "MiDriveApp");
        File imageCacheDir = new File(cacheDir, "Cache");
        // Limits are a 30 MB memory cache, 60 MB and 100 files on disk, and three worker threads;
        // LIFO means the most recently queued image is loaded first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)//缓存到内存的时候 图片的压缩尺寸
                .threadPoolSize(3) //线程池线程数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()  //禁止缓存多个尺寸的图片在内存
                .memoryCacheSize(30 * 1024 * 1024)  //缓存到内存的最大值
                .diskCacheSize(60 * 1024 * 1024) //磁盘缓存最大值
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //将 Uri进行 md5加密后作为 文件名
                .tasksProcessingOrder(QueueProcessingType.LIFO)      //设置 线程池 加载 的 方式
                .diskCacheFileCount(100)  //磁盘缓存文件最大值
                .diskCache(createDiskCache(imageCacheDir)) //使用自定义路径的磁盘缓存
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new HttpImageDownloader(context, 5 * 1000, 30 * 1000))
                .build();
        mImageLoader.init(config);
        // The same drawable is shown while a big image loads, for an empty URI and when loading
        // fails.
        Drawable bg = context.getResources().getDrawable(R.mipmap.bg_video_default);
        mBigOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(bg) //设置默认图片
                .showImageForEmptyUri(bg)
                .showImageOnFail(bg)
                .cacheInMemory(true)//是否使用 内存缓存
                .cacheOnDisc(true)//是否使用 磁盘缓存
                .considerExifParams(true) //是否考虑 EXIF 参数(旋转、翻转)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//图像将缩放到目标大小
                .bitmapConfig(Bitmap.Config.RGB_565) //图片编码类型 (设置 RGB_565 比 ARGB_8888 要 节省一半的资源)
                .build();
        // Icons set no image for loading, for an empty URI or for failure.
        mIconOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//是否使用 内存缓存
                .cacheOnDisc(true)//是否使用 磁盘缓存
                .considerExifParams(true) //是否考虑 EXIF 参数(旋转、翻转)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//图像将缩放到目标大小
                .bitmapConfig(Bitmap.Config.RGB_565) //图片编码类型 (设置 RGB_565 比 ARGB_8888 要 节省一半的资源)
                .build();
        // ImageScaleType.NONE keeps the decoded bitmap at its original size, because there is no
        // target view to fit.
        mBitmapOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//是否使用 内存缓存
                .cacheOnDisc(true)//是否使用 磁盘缓存
                .considerExifParams(true) //是否考虑 EXIF 参数(旋转、翻转)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565) //图片编码类型 (设置 RGB_565 比 ARGB_8888 要 节省一半的资源)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Uses an LRU cache capped at 60 MB and 100 MD5-named files; if it cannot be opened
     * (IOException), it falls back to an unbounded cache in the same directory, so images are
     * still stored.
     */
    private static DiskCache createDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 60 * 1024 * 1024, 100);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }

    /**
     * Builds the single instance from the application context, so a passed Activity is not
     * retained; later calls ignore their argument.
     */
    protected static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void displayBigImage(String url, ImageView imageView) {
        // For example, a tag of "a.jpg" with a url of "a.jpg" returns at once; a null tag or a tag
        // of "b.jpg" stores the new URL and starts the load.
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        if (tag == null || !tag.equals(url)) {
            imageView.setTag(R.integer.image_url_tag, url);
            mImageLoader.displayImage(url, imageView, mBigOptions);
        }
    }

    @Override
    public void displayBigImage(String url, ImageView imageView, boolean refresh) {
        // Clearing also resets the tag, so the guard in displayBigImage lets the same URL load
        // again without its cached copies.
        if (refresh) {
            clearCache(url, imageView);
        }
        displayBigImage(url, imageView);
    }

    @Override
    public void displayIconImage(String url, ImageView imageView) {
        // Uses the same URL-tag guard as displayBigImage, but with the icon options.
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        if (tag == null || !tag.equals(url)) {
            imageView.setTag(R.integer.image_url_tag, url);
            mImageLoader.displayImage(url, imageView, mIconOptions);
        }
    }

    @Override
    public void displayIconImage(String url, ImageView imageView, boolean refresh) {
        if (refresh) {
            clearCache(url, imageView);
        }
        displayIconImage(url, imageView);
    }

    @Override
    public void loadBitmap(String url, ImageLoadingListener imageLoadingListener) {
        // There is no tag guard here, so every call starts a load and the result arrives in the
        // listener.
        mImageLoader.loadImage(url, mBitmapOptions, imageLoadingListener);
    }

    @Override
    public void loadBitmap(String url, ImageLoadingListener imageLoadingListener, boolean refresh) {
        if (refresh) {
            // There is no view here, so only the cached entries for the URL are removed.
            clearCache(url, null);
        }
        loadBitmap(url, imageLoadingListener);
    }

    /**
     * Drops the view's URL tag so the next display call is not skipped. It also removes the URL's
     * memory-cache entries and its disk file, which forces a fresh download.
     */
    private void clearCache(String url, ImageView imageView) {
        if (imageView != null) {
            imageView.setTag(R.integer.image_url_tag, null);
        }
        MemoryCacheUtils.removeFromCache(url, mImageLoader.getMemoryCache());
        mImageLoader.getDiskCache().remove(url);
    }
}
