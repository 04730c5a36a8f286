/*
 * RecyclerView that claims each gesture from its parent on DOWN and gives it back once the list
 * cannot scroll further in the drag direction. An enclosing pull layout, such as
 * CustomPtrClassicFrameLayout, can then take over at the top or bottom edge. lastTouchY keeps the
 * previous event's y so each MOVE knows its direction.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecycleView extends RecyclerView {

    public CustomRecycleView(Context context) {
        super(context);
    }

    private int pendingOffset = 0;

    private int lastTouchY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int currentTouchY = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Negative means the finger moves up: y from 300 to 280 gives -20, and if the list
                // is already at its end the parent may intercept.
                int dy = currentTouchY - lastTouchY;
                boolean canScrollDown = canScrollVertically(1);
                boolean canScrollUp = canScrollVertically(-1);
                if (!canScrollDown && dy < 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Finger moving down at the top of the list releases the gesture, which lets a
                // pull-to-refresh parent start.
                if (!canScrollUp && dy > 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel releases the claim; UP is not handled here.
                getParent().requestDisallowInterceptTouchEvent(false);
               break;
        }

        // Updated for every event, DOWN included, so the first MOVE measures from the touch-down
        // point.
        lastTouchY = currentTouchY;

        return super.dispatchTouchEvent(e);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
