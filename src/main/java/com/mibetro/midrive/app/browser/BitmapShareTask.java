/*
 * Compresses a downloaded share thumbnail off the UI thread, then finishes a link share. Only the
 * first bitmap passed to execute is used. onPostExecute hides the progress indicator and calls
 * shareWebPage with the share details held by the listener.
 */
package com.mibetro.midrive.app.browser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mibetro.midrive.app.auth.AppUtils;

class BitmapShareTask extends AsyncTask<Bitmap, Void, byte[]> {
    final ShareImageLoadListener listener;

    BitmapShareTask(ShareImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected byte[] doInBackground(Bitmap... bitmaps) {
        return AppUtils.compressBitmapToBytes(bitmaps[0]);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        listener.activity.hideCircleProgress();
        listener.activity.shareWebPage(listener.shareType, listener.shareUrl, listener.shareTitle, listener.shareDescription, bytes);
    }
}
