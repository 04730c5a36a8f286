/*
 * Hooks into root-view touches to track the SwipeLayout most recently opened and close it when the
 * user touches elsewhere. bindLayout attaches one SimpleSwipeListener per layout, and that
 * listener records the layout in openLayout when it opens. While that layout is open,
 * onInterceptTouchEvent claims gestures unless they are taps inside its bottom view. onTouchEvent
 * closes it on down, up or cancel. openLayout is the only shared state; it is cleared only by
 * releaseLayout, not when the layout closes.
 */
package com.mibetro.midrive.base.ui.view;

import android.view.MotionEvent;
import android.view.View;

import com.mibetro.midrive.base.ui.widget.CustomRootView;

public class SwipeTouchListener implements CustomRootView.OnRootTouchListener {
    private static final String TAG = "SwipeTouchListener";
    /**
     * Movement limit, in the same pixel units as MotionEvent coordinates, within which a gesture
     * still counts as a tap.
     */
    private static final float TOUCH_SLOP = 5;
    private SwipeLayout openLayout;
    private boolean tapping;
    private float deltaX;
    private float deltaY;
    float downX;
    float downY;
    float moveX;
    float moveY;

    public void releaseLayout() {
        if (openLayout != null) {
            openLayout = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The handler always returns false, so closing the layout never consumes the
                // event.
                if (openLayout != null && openLayout.getOpenStatus() != SwipeLayout.SwipeStatus.Close) {
                    openLayout.close(true);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void bindLayout(SwipeLayout swipeLayout) {
        swipeLayout.requestLayout();
        // A tag keyed by the layout's own id marks layouts already bound, so binding the same
        // layout again adds no second listener.
        if (swipeLayout.getTag(swipeLayout.getId()) == null) {
            SimpleSwipeListener swipeListener = new SimpleSwipeListener();
            swipeLayout.addSwipeListener(swipeListener);
            swipeLayout.setTag(swipeLayout.getId(), swipeListener);
        }
    }

    public void closeOpenLayout() {
        if (openLayout != null && openLayout.getOpenStatus() != SwipeLayout.SwipeStatus.Close) {
            openLayout.close(false, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                //如果有正展开的SwipeLayout 拦截处理
                if (openLayout != null && openLayout.getOpenStatus() == SwipeLayout.SwipeStatus.Open) {
                    // A down inside the open layout's bottom view passes through so its controls
                    // can receive it; a down anywhere else is intercepted.
                    return !isInsideBottomView(openLayout, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                deltaX = Math.abs(downX - moveX);
                deltaY = Math.abs(downY - moveY);
                // For example, a down at (100,200) and a move to (103,204) gives deltas 3 and 4,
                // which is still a tap; a move to (110,200) gives deltaX 10, which is not a tap.
                tapping = (deltaX <= TOUCH_SLOP && deltaY <= TOUCH_SLOP);
                //如果有正展开的SwipeLayout
                if (openLayout != null && openLayout.getOpenStatus() == SwipeLayout.SwipeStatus.Open) {
                    // A move is intercepted if it is outside the bottom view, or, even inside,
                    // once it exceeds the slop.
                    return !isInsideBottomView(openLayout, event) || !tapping;
                }
                break;
        }
        return false;
    }


    /**
     * Compares the raw screen point with the bottom view's on-screen bounds, edges included. With
     * no bottom view it returns false, so every touch counts as outside.
     */
    private boolean isInsideBottomView(SwipeLayout swipeLayout, MotionEvent event) {
        View bottomView = swipeLayout.getCurrentBottomView();
        if (bottomView == null) {
            return false;
        }
        int[] loc = new int[2];
        bottomView.getLocationOnScreen(loc);
        int xStart = loc[0];
        int yStart = loc[1];
        if (event.getRawX() < xStart || event.getRawX() > xStart + bottomView.getWidth()) {
            return false;
        }
        if (event.getRawY() < yStart || event.getRawY() > yStart + bottomView.getHeight()) {
            return false;
        }
        return true;
    }


    class SimpleSwipeListener implements SwipeLayout.SwipeListener {

        @Override
        public void onOpen(SwipeLayout layout) {
            openLayout = layout;
        }

        @Override
        public void onUpdate(SwipeLayout layout, int surfaceLeft, int surfaceTop) {

        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

        }

        @Override
        public void onStartOpen(SwipeLayout layout) {

        }

        @Override
        public void onStartClose(SwipeLayout layout) {

        }

        @Override
        public void onClose(SwipeLayout layout) {

        }
    }
}
