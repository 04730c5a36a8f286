/*
 * Header for a refresh layout that shows a spinning icon and status text as a pull-to-refresh
 * moves through its states. onStateChanged sets icon visibility and text for Refreshing,
 * ReleaseToRefresh and None, and onFinish stops the spin and shows the success string.
 * firstRefresh, cleared by the first onFinish, keeps the release prompt blank until one refresh
 * has completed.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.mibetro.midrive.base.util.AppLog;

public class MainRefreshHeader extends SimpleComponent implements RefreshHeader {

    private ImageView arrowIcon;
    private TextView statusText;
    private final RotateAnimation rotateAnimation;
    boolean firstRefresh = true;

    private int unusedCount;

    public MainRefreshHeader(Context context) {
        this(context, null);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        arrowIcon.clearAnimation();
        statusText.setText(getContext().getString(R.string.data_refresh_success));
        firstRefresh = false;
        return super.onFinish(refreshLayout, success);
    }

    /**
     * Inflates the header layout into this view and prepares a one-second, endlessly repeating
     * linear rotation about the icon's centre, reused for every refresh.
     */
    public MainRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View v = View.inflate(context, R.layout.layout_main_data_refresh_header, this);
        arrowIcon = v.findViewById(R.id.headerIv);
        statusText = v.findViewById(R.id.headerTv);
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        AppLog.logDebug("sssss onStateChanged " + newState);
        if (newState == RefreshState.Refreshing) {
            arrowIcon.setVisibility(VISIBLE);
            // Attaches the shared rotation to the icon; onFinish removes it with clearAnimation.
            arrowIcon.setAnimation(rotateAnimation);
            statusText.setText(getContext().getString(R.string.data_refreshing));
        } else if (newState == RefreshState.ReleaseToRefresh) {
            arrowIcon.setVisibility(GONE);
            if (firstRefresh) {
                statusText.setText("");
            } else {
                statusText.setText(getContext().getString(R.string.data_refresh_to_release));
            }
        } else if (newState == RefreshState.None) {
            // None resets the header to no icon and no text.
            arrowIcon.setVisibility(GONE);
            statusText.setText("");
        }
    }
}
