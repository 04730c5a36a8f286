/*
 * Loads remote images straight into an ImageView in a large or an icon style, or as a bitmap
 * handed to a listener. Each overload with a refresh flag can first drop the cached copies of that
 * URL.
 */
package com.mibetro.midrive.base.service;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface IImageLoader {
    void displayBigImage(String url, ImageView imageView);

    void displayBigImage(String url, ImageView imageView, boolean refresh);

    void displayIconImage(String url, ImageView imageView);

    void displayIconImage(String url, ImageView imageView, boolean refresh);

    void loadBitmap(String url, ImageLoadingListener imageLoadingListener);

    void loadBitmap(String url, ImageLoadingListener imageLoadingListener, boolean refresh);
}
