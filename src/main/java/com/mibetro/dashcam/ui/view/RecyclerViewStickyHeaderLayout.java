package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a RecyclerView and keeps the header of the group on screen pinned at the top: the rows of
 * the group view type are the headers, and the last one at or above the first visible row is
 * bound into a copy shown over the list.
 */
public class RecyclerViewStickyHeaderLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder stickyHolder;
    private int groupViewType = -1;
    private boolean sticky = true;
    private int boundPosition = RecyclerView.NO_POSITION;

    public RecyclerViewStickyHeaderLayout(Context context) {
        super(context);
    }

    public RecyclerViewStickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGroupViewType(int viewType) {
        this.groupViewType = viewType;
        update();
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
        update();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) getChildAt(i);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                        update();
                    }
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void update() {
        if (recyclerView == null || recyclerView.getAdapter() == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int header = RecyclerView.NO_POSITION;
        for (int i = Math.min(first, adapter.getItemCount() - 1); i >= 0; i--) {
            if (adapter.getItemViewType(i) == groupViewType) {
                header = i;
                break;
            }
        }
        if (!sticky || header == RecyclerView.NO_POSITION) {
            if (stickyHolder != null) {
                stickyHolder.itemView.setVisibility(View.GONE);
            }
            return;
        }
        if (stickyHolder == null) {
            stickyHolder = adapter.createViewHolder(this, groupViewType);
            addView(stickyHolder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (header != boundPosition) {
            adapter.bindViewHolder(stickyHolder, header);
            boundPosition = header;
        }
        stickyHolder.itemView.setVisibility(View.VISIBLE);
    }
}
