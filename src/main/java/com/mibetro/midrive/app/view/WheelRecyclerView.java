/*
 * RecyclerView for use inside another scrolling parent. On touch down it stops the parent from
 * intercepting the gesture. It hands the gesture back when the list can no longer scroll in the
 * drag direction or when the gesture is cancelled.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class WheelRecyclerView  extends RecyclerView {

    public WheelRecyclerView(Context context) {
        super(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int initialTouchY = 0, lastTouchY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A negative diff means the finger moves up, which scrolls the content down; at
                // the bottom edge the parent may take over, and the same holds at the top edge for
                // a downward drag.
                int diff = y - lastTouchY;
                boolean scrolledDown = canScrollVertically(1);
                boolean scrolledUp = canScrollVertically(-1);
                if (scrolledDown == false && diff < 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (scrolledUp == false && diff > 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Stored after every event, including DOWN, so the first MOVE measures from the touch-down
        // point.
        lastTouchY = y;
        return super.dispatchTouchEvent(event);
    }
}
