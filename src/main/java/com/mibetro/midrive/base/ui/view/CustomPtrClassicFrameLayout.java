/*
 * Pull-to-refresh frame that lets a child take touches away from its pull handling. When a child
 * asks it not to intercept, dispatch goes through dispatchTouchEventSupper instead of the
 * PtrClassicFrameLayout override, until the finger lifts. With interceptEnabled false such
 * requests still reach the parent view, but the flag stays as it is.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * A custom layout for intercept touch event in ptr component.
 */
public class CustomPtrClassicFrameLayout extends PtrClassicFrameLayout {

    private boolean disallowIntercept = false;

    private boolean interceptEnabled = true;

    public CustomPtrClassicFrameLayout(Context context) {
        super(context);
    }

    public void setInterceptEnabled(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Clears the flag before this UP is routed, so the UP itself takes the normal path
                // and the next gesture starts clean; this happens only while interception requests
                // are enabled.
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        return disallowIntercept ? dispatchTouchEventSupper(event) : super
                .dispatchTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (interceptEnabled) {
            this.disallowIntercept = disallowIntercept;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public CustomPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
