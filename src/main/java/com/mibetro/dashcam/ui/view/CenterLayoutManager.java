/*
 * Replaces the linear layout manager's smooth scroll so that the target item ends up centred in
 * the RecyclerView rather than only brought into view. A fresh centring scroller is created for
 * each smoothScrollToPosition call.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 平滑滚动到指定位置时，使该项在recycler view中居中显示
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    private static class CenterSmoothScroller extends LinearSmoothScroller {

        /**
         * Scroll time per pixel is this value divided by the screen dpi, in milliseconds, which is
         * 80 ms per inch. At 160 dpi each pixel takes 0.5 ms.
         */
        private static final float DP_PER_SCROLL = 80;

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd,
                                   int boxStart, int boxEnd, int snapPreference) {
            // Returns the offset that puts the view's centre on the box's centre and ignores
            // snapPreference. For example, box 0–1000 and view 700–900 give 500 − 800 = −300.
            int dtStart = boxStart + (boxEnd - boxStart) / 2;
            int dtEnd = viewStart + (viewEnd - viewStart) / 2;
            return dtStart - dtEnd;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return (DP_PER_SCROLL / displayMetrics.densityDpi);
        }
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }
}
