/*
 * A RecyclerView that stops its parent from intercepting a drag once it starts, and gives the
 * gesture back when the list is at its end in the direction the finger moves. Each decision in
 * dispatchTouchEvent uses the change in y since the previous event.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecycleView extends RecyclerView {

    private int touchStartY = 0;
    private int lastTouchY = 0;

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                // On down the parent is told not to intercept, so the list gets the gesture first.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive yv means the finger moved down. For example, going from y 300 to 320
                // gives 20, and at the top of the list the parent may then take over.
                int yv = y - lastTouchY;
                boolean canScrollVerticallyD = canScrollVertically(1);
                boolean canScrollVerticallyU = canScrollVertically(-1);
                // 列表已经没有向下滚动的空间，并且手指向上滑动
                if (!canScrollVerticallyD && yv < 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // 列表已经没有向上滚动的空间，并且手指向下滑动
                if (!canScrollVerticallyU && yv > 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Updated for every event, including DOWN, so the first MOVE is measured from the
        // touch-down point.
        lastTouchY = y;
        return super.dispatchTouchEvent(ev);
    }
}
