/*
 * Pages through MediaFileItem photos in a ViewPager. It inflates one PhotoView page per position
 * and loads each item's download url through the ImageDisplayer bitmap loader. A tap on or outside
 * the photo goes to the single click listener, and a successful load reports the bitmap's width
 * and height to the size listener. Zoom is turned on only once a bitmap arrives. getItemPosition
 * returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.mibetro.midrive.base.util.AppLog;
import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.OnPhotoTapListener;
import com.photoview.PhotoView;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
    private ArrayList<MediaFileItem> items;
    private ImageDisplayer imageDisplayer;
    private Context context;
    private static final String TAG = "PhotoPagerAdapter";
    private View.OnClickListener listener;
    private ImageSizeListener sizeListener;

    public PhotoPagerAdapter(Context context, ArrayList<MediaFileItem> items) {
        this.context = context;
        this.items = items;
        this.imageDisplayer= RequestQueueProvider.getAltClient(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view is itself the key object returned by instantiateItem, so it is removed
        // directly; isViewFromObject relies on the same identity.
        View view = (View)object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // PagerAdapter expects instantiateItem to attach its own page, so the inflated view is
        // added to the container here before it is returned.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.dc_item_photo_view, null);
        container.addView(view);
        PhotoView imageView = view.findViewById(R.id.photo_view);
        bindPhoto(items.get(position), imageView);
        AppLog.logDebug(TAG, "instantiateItem  " + position);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface ImageSizeListener{
        void onImageSize(int width,int height);
    }


    public void setSizeListener(ImageSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * tag must be a PhotoView; it is cast without a check.
     */
    private void bindPhoto(MediaFileItem item, Object tag) {
        String path = item.getDownloadUrl();
        PhotoView photoView= (PhotoView) tag;
        // Taps inside and outside the photo both call the same View.OnClickListener with the
        // PhotoView, so the owner cannot tell the two apart.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (listener != null) {
                    listener.onClick(photoView);
                }
            }
        });
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                if (listener != null) {
                    listener.onClick(photoView);
                }
            }
        });
        // Failure shows the error image and disables zoom. Cancel disables zoom and leaves the
        // current image. Completion sets the bitmap and enables zoom, and reports the size only
        // for a non-null bitmap. sizeListener is read when the callback runs, so a listener set
        // after loading started still gets the size.
        imageDisplayer.loadBitmap(path, new ImageLoadingListener2() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, int failReason) {
                photoView.setImageResource(R.mipmap.dc_ic_device_image_err);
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
                if (sizeListener != null && bitmap != null) {
                    sizeListener.onImageSize(bitmap.getWidth(), bitmap.getHeight());
                }
            }
        });
    }
}
