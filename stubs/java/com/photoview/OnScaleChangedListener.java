package com.photoview;

/**
 * Stand-in for the PhotoView library (2.x API, kept in the tree under com.photoview and not served
 * by any registry): the members that the app and its plugins call.
 */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
