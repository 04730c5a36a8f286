/*
 * ViewPager whose swiping can be switched off and which treats exceptions from the pager's own
 * touch handling as an unhandled event.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {

    boolean disableTouch;


    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With touch disabled the pager neither intercepts nor consumes events, so pages cannot be
        // swiped and touches stay with children or the parent.
        if (disableTouch) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouch) {
            return false;
        }
        try {
            // Only IllegalArgumentException is caught here, unlike the catch of any Exception in
            // onInterceptTouchEvent.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    public void setDisableTouchEvent(boolean disable) {
        disableTouch = disable;
    }
}
