package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Content root that lets one listener see every touch of its subtree first and take it over.
 */
public class CustomRootView extends FrameLayout {

    public interface OnRootTouchListener {
        /**
         * Sees each event before the children; a true return consumes it.
         */
        boolean onTouchEvent(MotionEvent event);

        /**
         * A true return takes the gesture away from the children.
         */
        boolean onInterceptTouchEvent(MotionEvent event);
    }

    private OnRootTouchListener touchEventInterceptor;

    public CustomRootView(Context context) {
        super(context);
    }

    public CustomRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventInterceptor(OnRootTouchListener listener) {
        this.touchEventInterceptor = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEventInterceptor != null && touchEventInterceptor.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEventInterceptor != null && touchEventInterceptor.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
