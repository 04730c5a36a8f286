/*
 * Refresh header for SmartRefreshLayout built from a fixed layout. Its overrides pass straight to
 * SimpleComponent, except onStateChanged, which ignores every state change. As a result the header
 * looks the same while pulling, refreshing and finishing.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class EmptyRefreshHeader extends SimpleComponent implements RefreshHeader {

    public EmptyRefreshHeader(Context context) {
        this(context, null);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Returns whatever close delay SimpleComponent chooses.
        return super.onFinish(layout, success);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public EmptyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View.inflate(context, R.layout.refresh_layout_empty_header, this);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        super.onStartAnimator(refreshLayout, height, extendHeight);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
