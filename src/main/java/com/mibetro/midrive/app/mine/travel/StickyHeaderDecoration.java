/*
 * Draws a pinned copy of a date header over the top of a RecyclerView and lets the next header
 * push it upward. Rows mark themselves as headers through a Boolean view tag. onDrawOver finds the
 * first visible header, records header adapter positions in headerPositions, picks the position to
 * pin and works out how far the pinned copy must shift up. The copy is one extra ViewHolder made
 * from the adapter, rebound through updateSticky only when the pinned position changes, measured
 * in layoutStickyView and drawn in drawSticky. reset and clearStickyView drop this state.
 */
package com.mibetro.midrive.app.mine.travel;

import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:实现分组 头布局效果
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private LinearLayoutManager layoutManager;
    /**
     * Adapter position currently bound into the pinned copy; NO_POSITION until the first bind.
     */
    private int stickyPosition = RecyclerView.NO_POSITION;
    private View stickyView;
    private RecyclerView.ViewHolder stickyViewHolder;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private boolean hasStickyHeader;
    /**
     * Pixels by which the pinned copy is drawn above its normal place.
     */
    private int stickyOffset;
    /**
     * 置 header位置（pos位置） 的集合
     */
    private List<Integer> headerPositions = new ArrayList<>();
    /**
     * 顶部悬浮头布局的高度
     */
    private int headerHeight;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // An empty list draws nothing and keeps the last pinned state.
        if (parent.getAdapter().getItemCount() <= 0) {
            return;
        }
        hasStickyHeader = false;
        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            // Each row must carry a Boolean tag; a missing tag fails when it is unboxed.
            boolean isHead = (boolean) view.getTag();
            // 是 header
            if (isHead) {
                hasStickyHeader = true;

                setupStickyView(parent);
                addHeaderPosition(i);

                /**
                 * 获取 top 和 position
                 * 当前滑动到顶部， 获取第一个可见子view 的 pos
                 */
                if (view.getTop() <= 0) {
                    // A header at or above the top edge means the first visible row is the one to
                    // pin.
                    updateSticky(layoutManager.findFirstVisibleItemPosition(), parent.getMeasuredWidth());
                } else if (headerPositions.size() > 0) {
                    if (headerPositions.size() == 1) {
                        updateSticky(headerPositions.get(0), parent.getMeasuredWidth());
                    } else {
                        // Shows the nearest recorded header above currentPos.
                        int currentPos = i + layoutManager.findFirstVisibleItemPosition();
                        // Example: with recorded positions 0, 5 and 12 and this header at 12, the
                        // highest position below 12 is 5, so header 5 is pinned.
                        int nextHeaderPos = RecyclerView.NO_POSITION;
                        for (int pos : headerPositions) {
                            if (pos < currentPos && pos > nextHeaderPos) {
                                nextHeaderPos = pos;
                            }
                        }
                        if (nextHeaderPos != RecyclerView.NO_POSITION) {
                            updateSticky(nextHeaderPos, parent.getMeasuredWidth());
                        }
                    }
                }


                // When the header sits inside the pinned area, the copy is pushed up by the
                // overlap; with headerHeight 40 and a top of 15 the offset is 25.
                if (view.getTop() > 0 && view.getTop() <= headerHeight) {
                    stickyOffset = headerHeight - view.getTop();
                } else {
                    stickyOffset = 0;
                    // Otherwise the second visible header, if it is close enough, does the
                    // pushing.
                    View secondHeaderView = findSecondVisibleHeader(parent);
                    if (secondHeaderView != null) {
                        if (secondHeaderView.getTop() <= headerHeight) {
                            stickyOffset = headerHeight - secondHeaderView.getTop();
                        }
                    }
                }

                // Only the first visible header row is examined in each frame.
                break;
            }
        }

        if (!hasStickyHeader) {
            stickyOffset = 0;
            // With no header on screen, once the visible rows reach the last adapter item, the
            // last recorded header is pinned.
            if (layoutManager.findFirstVisibleItemPosition() + parent.getChildCount() ==
                parent.getAdapter().getItemCount() && headerPositions.size() > 0) {
                updateSticky(headerPositions.get(headerPositions.size() - 1), parent.getMeasuredWidth());
            }
        }
        drawSticky(c);

    }

    private void setupStickyView(RecyclerView parent) {
        // The adapter and holder are created once and reused; later calls only restore stickyView,
        // which clearStickyView may have cleared.
        if (adapter != null) {
            stickyView = stickyViewHolder.itemView;
            return;
        }
        adapter = parent.getAdapter();
        // View type 1 is passed when creating the holder, so the adapter's type-1 view is the one
        // that gets pinned.
        stickyViewHolder = adapter.onCreateViewHolder(parent, 1);
        stickyView = stickyViewHolder.itemView;
    }


    // 获取第二个可见的header
    private View findSecondVisibleHeader(RecyclerView parent) {
        int childCount = parent.getChildCount();
        int headerFoundNum = 0;
        View secondHeader = null;
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            boolean isHead = (boolean) view.getTag();

            if (isHead) {
                headerFoundNum += 1;
                secondHeader = view;
            }

            if (headerFoundNum == 2) {
                break;
            }
        }
        // Returns null when fewer than two headers are visible.
        return headerFoundNum == 2 ? secondHeader : null;
    }

    private void addHeaderPosition(int index) {

        // Child indexes count from the first visible row, so adding that row's adapter position
        // gives the child's adapter position; duplicates are skipped.
        int position = index + layoutManager.findFirstVisibleItemPosition();
        if (!headerPositions.contains(position)) {
            headerPositions.add(position);
        }
    }

    /**
     * 将布局设置recyclerview上 ,layout之前，要先对sticky view进行measure
     */
    private void layoutStickyView(int width) {
        // Measures only when a relayout was requested, such as after rebinding. The width is fixed
        // to the parent's; the height is the fixed layout height if one is set, otherwise
        // unbounded so the view sizes to its content.
        if (stickyView != null && stickyView.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

            int heightSpec;
            ViewGroup.LayoutParams layoutParams = stickyView.getLayoutParams();
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            stickyView.measure(widthSpec, heightSpec);
            stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView
                .getMeasuredHeight());
        }
    }

    private void updateSticky(int position, int parentWidth) {
        // Rebinding happens only when the pinned position changes, and the holder must already
        // exist.
        if (stickyPosition != position) {
            RecyclerView.ViewHolder viewHolder = stickyViewHolder;
            if (viewHolder != null) {
                stickyPosition = position;
                adapter.onBindViewHolder(viewHolder, stickyPosition);
                layoutStickyView(parentWidth);
                // This height drives the push-up offset in onDrawOver.
                headerHeight = stickyViewHolder.itemView.getBottom() -
                    stickyViewHolder.itemView.getTop();
            }
        }
    }

    public void reset() {
        // Recorded positions are dropped along with the drawn copy; the holder and the pinned
        // position remain.
        if (!headerPositions.isEmpty()) {
            headerPositions.clear();
        }
        clearStickyView();
    }

    private void drawSticky(Canvas c) {
        if (stickyView != null) {
            // The translation is undone by restoring the saved count, so later drawing on the
            // canvas is not shifted.
            int savedC = c.save();

            c.translate(0, -stickyOffset);
            stickyView.draw(c);
            c.restoreToCount(savedC);
        }
    }

    public void clearStickyView() {
        // drawSticky skips drawing until setupStickyView sets the view again.
        stickyView = null;
    }


}
