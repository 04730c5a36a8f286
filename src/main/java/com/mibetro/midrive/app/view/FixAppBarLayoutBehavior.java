/*
 * Extends the app bar's coordinator behavior so that a finger touching down stops a fling that is
 * still moving the bar. It also stops a non-touch nested scroll once the bar is fully expanded or
 * fully collapsed. The scroller is fetched by reflection on each ACTION_DOWN. The nested-scroll
 * hooks run the base behavior first and then check the bar's offset.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mibetro.midrive.base.util.AppLog;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Only the first touch of a gesture aborts; moves and ups go straight to the base
        // behavior.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 中断AppBarLayout的fling事件
            Object scroller = getSuperField(this, "scroller");
            if (scroller != null && scroller instanceof OverScroller) {
                ((OverScroller) scroller).abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    /**
     * Reads a private field by name from the class three superclass steps above the runtime class,
     * so the depth is tied to this class's inheritance chain. Any reflection failure is printed
     * and yields null, and the caller then skips the abort.
     */
    private Object getSuperField(Object obj, String name) {
        Object o = null;
        try {
            Class superclass = obj.getClass().getSuperclass().getSuperclass().getSuperclass();
            AppLog.logDebug("ssss  ff 1 " + superclass.getName());
            Field field = superclass.getDeclaredField(name);
            field.setAccessible(true);
            AppLog.logDebug("ssss  ff 2 " + field.getName());
            o = field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Passes the vertical distance the target could not consume, so the edge test sees the
        // leftover scroll direction.
        updateAccessibilityState(dyUnconsumed, child, target, type);
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Uses the requested dy from before consumption.
        updateAccessibilityState(dy, child, target, type);
    }

    private void updateAccessibilityState(int dy, AppBarLayout abl, View target, int type) {
        // Non-touch (fling) scroll that has reached the top or bottom of the bar
        if (type == 1) {
            // The offset is 0 when fully expanded and reaches -totalScrollRange when fully
            // collapsed.
            int state = getTopAndBottomOffset();
            // && binds tighter than ||, so this reads (dy < 0 and offset 0) or (dy > 0 and offset
            // -range); with a total scroll range of 200 the second test needs -200.
            if (dy < 0 && state == 0 || dy > 0 && state == -abl.getTotalScrollRange()) {
                // Ending the non-touch nested scroll on the target stops the fling from pushing
                // further once the bar has no room left in that direction.
                androidx.core.view.ViewCompat.stopNestedScroll(target, 1);
            }
        }
    }
}
