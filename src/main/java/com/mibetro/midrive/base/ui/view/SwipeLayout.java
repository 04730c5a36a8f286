package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List row whose top (last) child slides left to reveal the first child, the bottom view, laid
 * out along the right edge.
 */
public class SwipeLayout extends FrameLayout {

    public enum SwipeStatus {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int surfaceLeft, int surfaceTop);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private boolean swipeEnabled = true;
    private boolean notifyListeners = true;
    private SwipeStatus lastStatus = SwipeStatus.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return swipeEnabled && child == getSurfaceView() && getCurrentBottomView() != null;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener listener : swipeListeners) {
                    listener.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                boolean open = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -getDragDistance() / 2);
                dragHelper.settleCapturedViewAt(open ? -getDragDistance() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dispatchSwipeEvent(left, top);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // let go where it stops: it is now open or closed
                View surface = getSurfaceView();
                if (state == ViewDragHelper.STATE_IDLE && surface != null) {
                    dispatchSwipeEvent(surface.getLeft(), surface.getTop());
                }
            }
        });
    }

    public View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public View getCurrentBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getDragDistance() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public SwipeStatus getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getLeft() == 0) {
            return SwipeStatus.Close;
        }
        return surface.getLeft() == -getDragDistance() ? SwipeStatus.Open : SwipeStatus.Middle;
    }

    public void open(boolean smooth) {
        moveSurface(-getDragDistance(), smooth);
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    public void close(boolean smooth, boolean notify) {
        notifyListeners = notify;
        moveSurface(0, smooth);
        notifyListeners = true;
    }

    private void moveSurface(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            dragHelper.smoothSlideViewTo(surface, left, 0);
            invalidate();
        } else {
            surface.offsetLeftAndRight(left - surface.getLeft());
            dispatchSwipeEvent(left, surface.getTop());
        }
    }

    private void dispatchSwipeEvent(int left, int top) {
        // under the finger the row is neither open nor closed until it is let go
        SwipeStatus status = dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING ? SwipeStatus.Middle : getOpenStatus();
        if (!notifyListeners) {
            lastStatus = status;
            return;
        }
        for (SwipeListener listener : swipeListeners) {
            if (lastStatus == SwipeStatus.Close && status != SwipeStatus.Close) {
                listener.onStartOpen(this);
            } else if (lastStatus == SwipeStatus.Open && status != SwipeStatus.Open) {
                listener.onStartClose(this);
            }
            listener.onUpdate(this, left, top);
            if (status == SwipeStatus.Open && lastStatus != SwipeStatus.Open) {
                listener.onOpen(this);
            } else if (status == SwipeStatus.Close && lastStatus != SwipeStatus.Close) {
                listener.onClose(this);
            }
        }
        lastStatus = status;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        int offset = surface == null ? 0 : surface.getLeft();
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getCurrentBottomView();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            bottomView.layout(getWidth() - width, bottomView.getTop(), getWidth(), bottomView.getBottom());
        }
        if (surface != null && offset != 0) {
            surface.offsetLeftAndRight(Math.max(-getDragDistance(), offset));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
