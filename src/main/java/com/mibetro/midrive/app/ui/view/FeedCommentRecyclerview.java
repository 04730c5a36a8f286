/*
 * Asks for more comments when a scroll comes to rest at the bottom of the list. On reaching the
 * idle state, it acts only if setCanLoad(true) was called, the FeedCommentAdapter isn't already
 * loading and the list can't scroll further down. It then tells the adapter to show its loading
 * state and calls the OnLoadListener. The adapter must be a FeedCommentAdapter, and a listener
 * must be set before loading is enabled.
 */
package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.mibetro.midrive.app.ui.adapter.FeedCommentAdapter;

public class FeedCommentRecyclerview extends RecyclerView {

    private OnLoadListener loadListener;
    private boolean canLoad;

    public FeedCommentRecyclerview(Context context) {
        super(context);
    }

    public FeedCommentRecyclerview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCommentRecyclerview(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean canLoadMore() {
        // The cast requires the attached adapter to be a FeedCommentAdapter. The loading check
        // prevents a second request while one is in progress.
        return canLoad && !((FeedCommentAdapter) getAdapter()).isLoading() && isAtBottom();
    }

    public boolean isAtBottom() {
        // canScrollVertically(1) is false once the content can't move any further downward.
        return !canScrollVertically(1);
    }

    private void notifyLoad() {
        loadListener.onLoad();
    }
    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Only the idle state is checked, so nothing happens in the middle of a fling or
                // drag.
                if (canLoadMore()) {
                    ((FeedCommentAdapter) getAdapter()).showLoading();//加载更多
                    notifyLoad();//回调监听
                }
                break;
        }
    }

    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
