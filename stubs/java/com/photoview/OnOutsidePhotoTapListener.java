package com.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library (2.x API, kept in the tree under com.photoview and not served
 * by any registry): the members that the app and its plugins call.
 */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
