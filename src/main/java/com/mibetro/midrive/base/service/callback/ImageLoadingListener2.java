package com.mibetro.midrive.base.service.callback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * STATE_0 to STATE_4 are plain values for the state argument of onLoadingFailed. Nothing here
 * assigns them a meaning.
 */
public interface ImageLoadingListener2 {

    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;

    /**
     * Is called when image loading task was started
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * Unlike the other callbacks, failure carries an extra int state, paired with the STATE_
     * constants.
     */
    void onLoadingFailed(String imageUri, View view, int state);

    /**
     * Is called when image is loaded successfully
     *
     * @param imageUri      Image URI
     * @param view          View for image
     * @param loadedImage   Bitmap of loaded image
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * Is called when image loading task was cancelled
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    void onLoadingCancelled(String imageUri, View view);
}
