package com.mibetro.midrive.base.service.callback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The FAIL_ constants are the values of the state argument of onLoadingFailed, one for each kind
 * of failure.
 */
public interface ImageLoadingListener2 {

    int FAIL_IO_ERROR = 0;
    int FAIL_DECODING_ERROR = 1;
    int FAIL_NETWORK_DENIED = 2;
    int FAIL_OUT_OF_MEMORY = 3;
    int FAIL_UNKNOWN = 4;

    /**
     * Is called when image loading task was started
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * Unlike the other callbacks, failure carries an extra int state, paired with the FAIL_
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
