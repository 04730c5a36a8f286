/*
 * Receives the result of loading a link share's thumbnail and carries the share details (type,
 * URL, title and description) to the path that finishes the share. A failed or cancelled load
 * falls back to the app icon through shareWebWithAppIcon. A loaded bitmap goes to a new
 * BitmapShareTask, which compresses it off the UI thread and then shares it.
 */
package com.mibetro.midrive.app.browser;

import android.graphics.Bitmap;
import android.view.View;

import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;

class ShareImageLoadListener implements ImageLoadingListener2 {

    final WebViewActivity activity;
    final int shareType;
    final String shareUrl;
    final String shareTitle;
    final String shareDescription;

    ShareImageLoadListener(WebViewActivity activity, int shareType, String shareUrl, String shareTitle, String shareDescription) {
        this.activity = activity;
        this.shareType = shareType;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, int i) {
        activity.shareWebWithAppIcon(shareType, shareUrl, shareTitle, shareDescription);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        activity.shareWebWithAppIcon(shareType, shareUrl, shareTitle, shareDescription);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        BitmapShareTask loadTask = new BitmapShareTask(this);
        loadTask.execute(bitmap);
    }

}
