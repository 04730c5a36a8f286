/*
 * Shows one zoomable photo per URL in a ViewPager and loads each bitmap asynchronously when its
 * page is created. The page view itself is the key object the pager keeps, so instantiateItem,
 * isViewFromObject and destroyItem all work on that same view. Taps on the photo or beside it go
 * to one optional click listener.
 */
package com.mibetro.smartmirror.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.mibetro.smartmirror.R;
import com.photoview.PhotoView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> urls;
    private ImageDisplayer loader;
    private View.OnClickListener tapListener;

    public PhotoPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        loader = RequestQueueProvider.getAltClient(context);
    }

    /**
     * The field is read at tap time, so a listener set after pages already exist still receives
     * their taps.
     */
    public void setTapListener(View.OnClickListener tapListener){
        this.tapListener = tapListener;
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
    public Object instantiateItem(final ViewGroup container, int position) {
        View view = ViewGroup.inflate(context, R.layout.item_photo_view, null);
        // Stores the page index on the view, though this adapter does not read it back.
        view.setTag(position);
        container.addView(view);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
        // Both tap handlers pass the PhotoView, not the page root, to the click listener.
        photoView.setOnPhotoTapListener((v, x, y) -> {
            if(null!=tapListener){
                tapListener.onClick(photoView);
            }
        });
        photoView.setOnOutsidePhotoTapListener(imageView -> {
            if(null!=tapListener){
                tapListener.onClick(photoView);
            }
        });
        // Zoom is switched on only once a bitmap has arrived and been set. Failure or cancellation
        // leaves the page unzoomable, with no image set here.
        loader.loadBitmap(urls.get(position), new ImageLoadingListener2() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, int progress) {
                photoView.setZoomable(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                photoView.setZoomable(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
                photoView.setZoomable(true);
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
