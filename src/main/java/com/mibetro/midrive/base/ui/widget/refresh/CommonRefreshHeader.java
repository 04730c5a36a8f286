package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's pull-to-refresh header: a spinner icon, turning while refreshing, and a status text.
 */
public class CommonRefreshHeader extends SimpleComponent implements RefreshHeader {
    private final ImageView refreshing;
    private final TextView refreshText;
    private final RotateAnimation rotation;

    public CommonRefreshHeader(Context context) {
        this(context, null);
    }

    public CommonRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        refreshing = new ImageView(context);
        refreshing.setImageResource(R.drawable.ic_base_refreshing);
        row.addView(refreshing, new LinearLayout.LayoutParams(size, size));
        refreshText = new TextView(context);
        refreshText.setTextColor(0xFF666666);
        refreshText.setPadding(size / 2, 0, 0, 0);
        row.addView(refreshText);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, size * 3);
        addView(row, params);
        rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    public TextView getRefreshText() {
        return refreshText;
    }

    public ImageView getRefreshing() {
        return refreshing;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (newState == RefreshState.PullDownToRefresh) {
            refreshText.setText(R.string.refresh_pull_down);
        } else if (newState == RefreshState.ReleaseToRefresh) {
            refreshText.setText(R.string.refresh_release);
        } else if (newState == RefreshState.Refreshing) {
            refreshText.setText(R.string.refresh_refreshing);
            refreshing.startAnimation(rotation);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        refreshing.clearAnimation();
        refreshText.setText(success ? R.string.refresh_done : R.string.refresh_failed);
        return 300;
    }
}
