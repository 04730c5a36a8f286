/*
 * Hosts a RecyclerView inside the pull-down refresh frame and adds load-more when the list is
 * scrolled to its end. Setters store their values in fields and apply them at once if the list
 * exists, and initView applies the stored values when the view is built, so configuration may come
 * before or after view creation. When a scroll comes to rest at the last item, the adapter enters
 * its loading state and onLoad runs. The loadFinish variants then end that state after a short
 * delay. Starting a pull-down refresh also ends any pending load.
 */
package com.mibetro.midrive.base.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.mibetro.midrive.base.ui.adapter.PullUpdownRecycleAdapter;

public abstract class FragmentPullUpdownList extends FragmentPulldownRefresh {

    private RecyclerView mRecyclerView;
    private PullUpdownRecycleAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;
    private boolean mHasFixedSize = true;
    private @ColorInt
    int mListBackgroundColor = Color.TRANSPARENT;
    private int mListVisiable = View.VISIBLE;
    private boolean mCanLoad = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scaled touch slop in pixels; isPullUp needs an upward drag of at least this distance
        // from mYDown to mLastY.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public View inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    /**
     * Builds the list from the values already stored by the setters; the layout manager and
     * adapter are attached only if they were set beforehand.
     */
    private View initView() {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setBackgroundColor(mListBackgroundColor);
        mRecyclerView.setVisibility(mListVisiable);
        mRecyclerView.setItemAnimator(null);
        if (mItemDecoration != null)
            mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setHasFixedSize(mHasFixedSize);
        if (mLayoutManager != null)
            mRecyclerView.setLayoutManager(mLayoutManager);
        if (mAdapter != null) {
            mAdapter.attchListView(mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
        }
        // Load-more is checked only when scrolling stops, not on every scroll step, so one fling
        // triggers at most one check.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (canLoad()) {
                        // The adapter's loading state is set before onLoad, so a second idle event
                        // sees isLoading() and cannot start another load.
                        mAdapter.loadStart();
                        onLoad();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return mRecyclerView;
    }

    private int mYDown;
    private int mLastY;
    private int mTouchSlop;

    private boolean isPullUp() {
        return (mYDown - mLastY) >= mTouchSlop;
    }

    public void setListBackgroundColor(@ColorInt int color) {
        mListBackgroundColor = color;
        if (mRecyclerView != null) mRecyclerView.setBackgroundColor(mListBackgroundColor);
    }

    public void setListVisiable(int flag) {
        mListVisiable = flag;
        if (mRecyclerView != null) mRecyclerView.setVisibility(mListVisiable);
    }

    /**
     * Only the last decoration is stored, so if several are added before the view exists, only the
     * last one is applied by initView.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        mItemDecoration = decor;
        if (mRecyclerView != null) mRecyclerView.addItemDecoration(decor);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
        if (mRecyclerView != null) mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        if (mRecyclerView != null) mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The span index cache is enabled on the lookup before it is attached to the layout manager.
     */
    public void setLayoutManager(GridLayoutManager layoutManager, PullUpdownGridSpanSizeLookup gridSpanSizeLookup) {
        mLayoutManager = layoutManager;
        gridSpanSizeLookup.setSpanIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(gridSpanSizeLookup);
        if (mRecyclerView != null) mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The list is attached to the adapter before it becomes the list's adapter.
     */
    public void setAdapter(PullUpdownRecycleAdapter adapter) {
        mAdapter = adapter;
        if (mRecyclerView != null) {
            mAdapter.attchListView(mRecyclerView);
            mRecyclerView.setAdapter(adapter);
        }
    }

    public void setCanload(boolean canload) {
        mCanLoad = canload;
    }

    /**
     * All four conditions must hold: load-more is enabled, no pull-down refresh is running, the
     * adapter is not already loading, and the last item is visible. mAdapter is dereferenced here,
     * so an adapter must be set before the list can scroll.
     */
    private boolean canLoad() {
        return mCanLoad && !isRefreshing() &&
                !mAdapter.isLoading() && isBottom();
    }

    /**
     * For example, with 20 items the end is reached when position 19 is the last visible item.
     * With an empty list the item count is 0 and the target is -1, which is also what
     * findLastVisibleItemPosition returns when nothing is visible, so an empty list counts as
     * being at the end.
     */
    private boolean isBottom() {
        if (mLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mLayoutManager;
            return layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
        } else {
            GridLayoutManager layoutManager = (GridLayoutManager) mLayoutManager;
            return layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
        }
    }

    @Override
    protected void prepareRefresh() {
        // Runs when a pull-down refresh begins and ends the adapter's load state without delay,
        // unlike the delayed loadFinish variants.
        mAdapter.loadFinish();
    }

    public void loadFinish() {
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.loadFinish();
            }
        }, 100);
    }

    /**
     * A failed load passes a null message to the adapter. Success takes the same path as
     * loadFinish().
     */
    public void loadFinish(boolean success) {
        if (success)
            mSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadFinish();
                }
            }, 100);
        else
            mSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadFinish(null);
                }
            }, 100);
    }

    public void loadFinish(final String msg) {
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.loadFinish(msg);
            }
        }, 100);
    }

    /**
     * The default only ends the loading state after 1000 ms and loads nothing.
     */
    public void onLoad() {
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.loadFinish();
            }
        }, 1000);
    }

}
