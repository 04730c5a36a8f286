/*
 * Shows images named by a media string in an ImageView at two size limits, or hands a decoded
 * Bitmap to an ImageLoadingListener2; each method has a Refresh twin that also takes a
 * forceRefresh flag.
 */
package com.mibetro.midrive.base.service;

import android.widget.ImageView;

import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;

public interface ImageDisplayer {

    /**
     * 显示大图，宽度不超过720
     */
    void displayLarge(String media, ImageView view);

    /**
     * 显示大图，宽度不超过720
     */
    void displayLargeRefresh(String media, ImageView view, boolean forceRefresh);

    /**
     * 显示小图，宽度不超过480
     */
    void display(String media, ImageView view);

    /**
     * 显示小图，宽度不超过480
     */
    void displayRefresh(String media, ImageView view, boolean forceRefresh);

    /**
     * 加载Bitmap，无压缩
     */
    void loadBitmap(String media, ImageLoadingListener2 listener);


    /**
     * 加载Bitmap，无压缩
     */
    void loadBitmapRefresh(String media, ImageLoadingListener2 listener, boolean forceRefresh);

}
