/*
 * Gives grid items their span sizes through getRealSpanSize, except items whose adapter view type
 * is Integer.MAX_VALUE.
 */
package com.mibetro.midrive.base.ui.fragment;

import androidx.recyclerview.widget.GridLayoutManager;

import com.mibetro.midrive.base.ui.adapter.PullUpdownRecycleAdapter;

public abstract class PullUpdownGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private GridLayoutManager mGridLayoutManager;
    private PullUpdownRecycleAdapter mAdapter;

    public PullUpdownGridSpanSizeLookup() {
    }

    public PullUpdownGridSpanSizeLookup(GridLayoutManager gridLayoutManager, PullUpdownRecycleAdapter adapter) {
        mGridLayoutManager = gridLayoutManager;
        mAdapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        // Without both an adapter and a layout manager, every size comes from getRealSpanSize.
        if (mAdapter == null || mGridLayoutManager == null) {
            return getRealSpanSize(position);
        }
        // For example, with a span count of 3, an item of that view type spans all 3 columns.
        return mAdapter.getItemViewType(position) == Integer.MAX_VALUE ? mGridLayoutManager.getSpanCount() : getRealSpanSize(position);
    }

    public abstract int getRealSpanSize(int position);
}
