package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's load-more footer: a status text, which says so once there is no more data.
 */
public class CommonRefreshFooter extends SimpleComponent implements RefreshFooter {
    private final TextView statusText;
    private boolean noMoreData;

    public CommonRefreshFooter(Context context) {
        this(context, null);
    }

    public CommonRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(0xFF666666);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        statusText.setText(noMoreData ? R.string.refresh_no_more : R.string.refresh_pull_up);
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (noMoreData) {
            return;
        }
        if (newState == RefreshState.PullUpToLoad) {
            statusText.setText(R.string.refresh_pull_up);
        } else if (newState == RefreshState.ReleaseToLoad) {
            statusText.setText(R.string.refresh_release_load);
        } else if (newState == RefreshState.Loading) {
            statusText.setText(R.string.refresh_loading);
        }
    }
}
