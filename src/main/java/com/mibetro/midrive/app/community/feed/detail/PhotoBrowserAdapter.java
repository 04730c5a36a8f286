/*
 * Backs a ViewPager of photos, one page per Feed.FeedMedia, each page an inflated layout holding a
 * PhotoView. instantiateItem adds the layout to the container and returns it as the page key;
 * isViewFromObject compares that key by identity, and destroyItem removes it. bindPhoto wires tap
 * callbacks to the optional PhotoClickListener and loads the image through ImageLoader2. It passes
 * the compressed URL alongside the main one only when both URLs and all four dimensions are valid.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.OnPhotoTapListener;
import com.photoview.OnViewDragListener;
import com.photoview.PhotoView;

import java.util.ArrayList;

public class PhotoBrowserAdapter extends PagerAdapter {
    private ArrayList<Feed.FeedMedia> mediaList;
    private int position = 0;
    private PhotoClickListener photoClickListener;

    public interface PhotoClickListener {
        void onOutsideTap(View view);
        void onClick(View view);
    }
    
    public PhotoBrowserAdapter(ArrayList<Feed.FeedMedia> mediaList, int position){
        this.mediaList = mediaList;
        this.position = position;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages.
        return mediaList!=null?mediaList.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent and then added by hand, so this same View object can also be
        // returned as the page key.
        View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.item_feed_browser_photos, null);
        container.addView(layout);
        PhotoView iv = layout.findViewById(R.id.iv);
        // Uses the method's position argument, which shadows the field set in the constructor.
        bindPhoto(mediaList.get(position), iv);
        return layout;
    }

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The tap listeners read photoClickListener when a tap happens, so a listener set after pages
     * were created still receives their taps.
     */
    private void bindPhoto(Feed.FeedMedia media, Object object) {
        PhotoView photoView = (PhotoView) object;
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                if (photoClickListener!=null) {
                    photoClickListener.onOutsideTap(photoView);
                }
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (photoClickListener!=null) {
                    photoClickListener.onClick(photoView);
                }
            }
        });
        // Drag and scale listeners are registered with empty bodies, so these gestures trigger
        // nothing in the adapter.
        photoView.setOnViewDragListener(new OnViewDragListener() {
            @Override
            public void onDrag(float dx, float dy) {
            }
        });

        photoView.setOnScaleChangeListener(new com.photoview.OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
            }
        });

        // Both sizes valid: load the main image with the compressed one as preview; otherwise fall back to the main image alone.
        if (TextUtils.isEmpty(media.getCompressedUrl()) || !hasValidSize(media.getCompressedWidth(), media.getCompressedHeight()) ||
                TextUtils.isEmpty(media.getMainUrl()) || !hasValidSize(media.getMainWidth(), media.getMainHeight())) {
            // This branch is reached when either image fails the check. For example, an empty
            // compressed URL with a main image of 1080 by 1920 still loads the main image, while a
            // main height of 0 loads nothing even if the compressed data is valid.
            if (TextUtils.isEmpty(media.getMainUrl()) || !hasValidSize(media.getMainWidth(), media.getMainHeight())) {
                // Nothing to load without a usable main image.
            } else {
                AppLog.logDebug("feed photo browser  ", "MainUrl :  " + media.getMainUrl() + "    MainW :  " + media.getMainWidth() + "  MainH : " + media.getMainHeight());
                // Passes 0 in the two positions where the combined branch passes the compressed
                // URL and a default drawable.
                ImageLoader2.loadBitmap(photoView.getContext(), media.getMainUrl(), 0, 0, new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        // A failed load turns zooming off and leaves whatever the PhotoView
                        // already shows.
                        if (bitmap == null){
                            photoView.setZoomable(false);
                        } else {
                            photoView.setZoomable(true);
                            photoView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        } else {
            AppLog.logDebug("feed photo browser  ", "CompressedUrl :  " + media.getCompressedUrl() + "  : CompressedW :  " + media.getCompressedWidth() + " CompressedH : " + media.getCompressedHeight());
            AppLog.logDebug("feed photo browser  ", "MainUrl :  " + media.getMainUrl() + "  : MainW  :  " + media.getMainWidth() + " MainH : " + media.getMainHeight());
            ImageLoader2.loadBitmap(photoView.getContext(), media.getMainUrl(), media.getCompressedUrl(), R.drawable.bg_default_image, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // Same outcome handling as the main-only branch: zoom is enabled only once a
                    // non-null bitmap arrives.
                    if (bitmap == null){
                        photoView.setZoomable(false);
                    } else {
                        photoView.setZoomable(true);
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Null is checked before unboxing, so a missing dimension returns false instead of throwing.
     * For example, (1080, 0) and (null, 720) are both false, while (1080, 720) is true.
     */
    public boolean hasValidSize(Integer width, Integer height) {
        return width != null && width > 0 && height != null && height > 0;
    }
}
