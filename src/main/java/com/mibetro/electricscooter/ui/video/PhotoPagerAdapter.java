/*
 * Feeds a ViewPager with one zoomable photo page per URL. instantiateItem inflates a page, adds it
 * to the container and starts an asynchronous bitmap load through the ImageDisplayer from
 * RequestQueueProvider. The load callback enables zoom only when a bitmap arrives and disables it
 * on failure or cancel. Taps inside or outside the photo both go to the single click listener set
 * through setOnPhotoClickListener.
 */
package com.mibetro.electricscooter.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.OnPhotoTapListener;
import com.photoview.PhotoView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> urls;
    private ImageDisplayer imageLoader;
    private View.OnClickListener onPhotoClickListener;

    public PhotoPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        // The list is stored by reference and getCount reads its size each time, so it must be
        // non-null. Changes to it show only after the pager is notified.
        this.urls = urls;
        imageLoader = RequestQueueProvider.getAltClient(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.item_photo_view, null);
        view.setTag(position);
        // The page is added to the container here and removed in destroyItem. The page itself is
        // returned as the key object, which is why isViewFromObject can compare by identity.
        container.addView(view);
        final PhotoView photoView = (PhotoView)view.findViewById(R.id.photo_view);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView imageView, float v, float v1) {
                // The listener field is read at tap time, so a listener set after the pages exist
                // still receives taps.
                if(onPhotoClickListener!=null){
                    onPhotoClickListener.onClick(photoView);
                }
            }
        });
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                if(onPhotoClickListener!=null){
                    onPhotoClickListener.onClick(photoView);
                }
            }
        });
        ImageLoadingListener2 imageLoadingListener2 = new ImageLoadingListener2(){

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, int reason) {
                // Failure and cancellation both turn zoom off, so a page whose image never loaded
                // does not respond to pinch gestures.
                photoView.setZoomable(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                photoView.setZoomable(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
                photoView.setZoomable(true);
            }
        };
        // Loads the URL at this position; the callback fires later, and the returned view is shown
        // before the bitmap is set.
        imageLoader.loadBitmap(urls.get(position),imageLoadingListener2);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnPhotoClickListener(View.OnClickListener onPhotoClickListener){
        this.onPhotoClickListener = onPhotoClickListener;
    }
}
