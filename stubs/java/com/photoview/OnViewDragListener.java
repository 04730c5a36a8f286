package com.photoview;

/**
 * Stand-in for the PhotoView library (2.x API, kept in the tree under com.photoview and not served
 * by any registry): the members that the app and its plugins call.
 */
public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
