/*
 * Builds a pull-to-refresh screen by placing a scrollable content view inside a
 * PtrClassicFrameLayout with a custom header. createView gets the content from inflateContent,
 * wraps it in a scroll view if needed, swaps it into the frame, and then configures the header and
 * handlers. mRefreshing records whether a refresh cycle is running. It is set when the frame
 * starts a refresh and cleared by setRefreshing(false), which the default onRefresh calls 100 ms
 * after the refresh starts.
 */
package com.mibetro.midrive.base.ui.fragment;

import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseProjectFragment;
import com.mibetro.midrive.base.ui.view.PtrCustomHeader;
import com.mibetro.midrive.base.util.ReflectUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public abstract class FragmentPulldownRefresh extends BaseProjectFragment {

    private PtrClassicFrameLayout mPtrFrame;
    private PtrCustomHeader mPtrHomeHeader;
    private View mContentView;
    private boolean mRefreshing;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fregment_pull_down_refresh, container);

        mPtrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.rotate_header_frame);

        View content = inflateContent(inflater, mPtrFrame, savedInstanceState);
        // A null content view is replaced by a TextView showing an error text, so the frame always
        // has a child.
        if (content == null) {
            TextView error = new TextView(getContext());
            error.setText("content view cannt be null");
            content = error;
        }

        boolean canScrollView = false;
        if (content instanceof RecyclerView || content instanceof AbsListView) {
            canScrollView = true;
        } else if (content instanceof ScrollView || content instanceof NestedScrollView) {
            canScrollView = true;
        }
        // Content that does not scroll is wrapped in a NestedScrollView. With fillViewport, short
        // content is stretched to the full height of the viewport.
        if (!canScrollView) {
            NestedScrollView scrollView = new NestedScrollView(getContext());
            scrollView.setFillViewport(true);
            scrollView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content = scrollView;
        }

        mContentView = content;
        // Any children already in the frame are removed, so the content view becomes its only
        // child before the header is set in initView.
        mPtrFrame.removeAllViews();
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Width and height are forced to MATCH_PARENT even when the content brought its own layout
        // params.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mContentView.setLayoutParams(lp);
        mPtrFrame.addView(mContentView);
        // PtrFrameLayout keeps its own content reference; point it at the replaced view
        ReflectUtils.setFieldValue("in.srain.cube.views.ptr.PtrFrameLayout", mPtrFrame, "mContent", mContentView);
        initView(root);
    }

    public abstract View inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    private void initView(View root) {
        mPtrHomeHeader = new PtrCustomHeader(getActivity());
        mPtrHomeHeader.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setHeaderView(mPtrHomeHeader);
        mPtrFrame.addPtrUIHandler(mPtrHomeHeader);
        // Moves the full-screen error view down with the header while it is pulled and puts it
        // back on reset. Negative offsets are clamped to 0, so the error view never moves above
        // its place.
        mPtrFrame.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                if (isFullScreenErrorShowing())
                    getFullScreenErrorContainer().setTranslationY(0);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {

            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                if (isFullScreenErrorShowing()) {
                    int currentPosY = ptrIndicator.getCurrentPosY();
                    if (currentPosY < 0) currentPosY = 0;
                    getFullScreenErrorContainer().setTranslationY(currentPosY);
                }
            }
        });
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A new cycle starts only if no refresh is running. If the flag is already set, the
                // header closes and onRefresh is not called again.
                if (!mRefreshing) {
                    mRefreshing = true;
                    prepareRefresh();
                    onRefresh();
                } else {
                    // The header is still closed here, so a pull during a running refresh does not
                    // leave it hanging open.
                    mPtrFrame.refreshComplete();
                }
            }
        });
        // The header must be pulled to 1.1 times its height to trigger a refresh, and the refresh
        // starts on release rather than on reaching that point. The header stays visible while
        // refreshing. The close durations are in milliseconds.
        mPtrFrame.setResistance(1.5f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.1f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * setRefreshing(true) does not set the flag itself. autoRefresh leads to onRefreshBegin, which
     * sets it. A call matching the current flag does nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing != refreshing) {
            if (refreshing) {
                mPtrFrame.autoRefresh();
            } else {
                mRefreshing = false;
                mPtrFrame.refreshComplete();
            }
        }
    }

    protected void prepareRefresh() {
    }

    /**
     * The default ends the refresh 100 ms after it starts without loading anything.
     */
    public void onRefresh() {
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 100);
    }

}
