/*
 * Abstract fragment that inflates a refresh layout around a RecyclerView and forwards
 * pull-to-refresh and load-more events to the subclass's onRefresh and onLoadMore. The layout
 * manager, item decoration, adapter and motion-splitting flag can be set before or after the view
 * exists. Each setter stores its value and applies it at once if recyclerView is bound, and
 * bindViews applies any stored values when it runs. Helpers that use refreshLayout or recyclerView
 * directly need createView to have run first.
 */
package com.mibetro.midrive.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Objects;

public abstract class SmartRefreshFragment extends BaseFragment {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager lm;
    public RecyclerView.ItemDecoration itemDecoration;
    /**
     * Kept so an adapter set before createView can be attached in bindViews.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Remembers a disableMotionSplitting call made before the view is bound.
     */
    private boolean isDisableTouchSplit;

    public abstract void onRefresh(RefreshLayout refreshlayout);
    public abstract void onLoadMore(RefreshLayout refreshlayout);


    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));
        // Applies settings that the setters stored before the view existed.
        if (null != lm) recyclerView.setLayoutManager(lm);
        if (null != itemDecoration) recyclerView.addItemDecoration(itemDecoration);
        if (null != adapter) recyclerView.setAdapter(adapter);
        if (isDisableTouchSplit) recyclerView.setMotionEventSplittingEnabled(false);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                SmartRefreshFragment.this.onLoadMore(refreshlayout);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                SmartRefreshFragment.this.onRefresh(refreshlayout);
            }
        });
    }

    public void setRecyclerVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }


    protected void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnableRefresh(enable);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so the layout is added to container and the returned view is the
        // container itself; findViewById still reaches the children through it, and container must
        // not be null.
        bindViews(inflater.inflate(R.layout.fragment_smart, container, true));
    }

    /**
     * Stops the refresh animation before showing the message; the host must be a
     * BaseProjectActivity or the cast throws, and a null activity throws through requireNonNull.
     */
    protected void showErrorAndFinish(String message) {
        refreshLayout.finishRefresh();
        ((BaseProjectActivity) Objects.requireNonNull(getActivity())).showSnack(message);
    }

    public void disableMotionSplitting() {
        isDisableTouchSplit = true;
        if (null != recyclerView) recyclerView.setMotionEventSplittingEnabled(false);
    }

    protected void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    public void setNoMoreData(boolean noMoreData) {
        refreshLayout.setNoMoreData(noMoreData);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        lm = layoutManager;
        if (null != recyclerView) recyclerView.setLayoutManager(lm);
    }

    /**
     * Each call adds another decoration to a bound RecyclerView, while only the latest one is kept
     * for bindViews.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        this.itemDecoration = decoration;
        if (null != recyclerView) recyclerView.addItemDecoration(itemDecoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (null != recyclerView) recyclerView.setAdapter(this.adapter);
    }
}
