/*
 * Footer for a refresh layout that spins an icon while more data loads, then shows a result
 * message. onStateChanged starts the spin and loading text when the layout enters Loading;
 * onFinish stops it, hides the icon and picks the message. Which message follows a successful load
 * depends on hasMore and noMoreText, which callers set through setMore and setNoMoreText before
 * the load finishes.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MainRefreshFooter extends SimpleComponent implements RefreshFooter {


    private ImageView loadingIcon;
    private TextView footerText;
    private Animation loadingAnimation;
    /**
     * Read only in onFinish; true makes a successful load show the finished message instead of
     * noMoreText.
     */
    private boolean hasMore = true;
    private String noMoreText;

    public MainRefreshFooter(Context context) {
        this(context, null);
    }

    /**
     * Success with hasMore shows data_load_finish; success without it shows noMoreText, or an
     * empty string if none was set; failure shows data_load_fail. The icon is cleared and hidden
     * in every case.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        Log.d("sssss onFinish", "   " + success + "   " + hasMore);
        if (success) {
            if (hasMore) {
                footerText.setText(getContext().getText(R.string.data_load_finish));
            } else {
                footerText.setText(TextUtils.isEmpty(noMoreText) ? "" : noMoreText);
            }
        } else {
            footerText.setText(getContext().getText(R.string.data_load_fail));
        }
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(GONE);
        return super.onFinish(refreshLayout, success);
    }

    public void setMore(boolean b) {
        hasMore = b;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }

    /**
     * Returns true without storing the flag, so the end message is driven by setMore, not by the
     * layout's no-more-data state.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return true;
    }

    /**
     * Inflates the footer layout into this view and builds one reusable rotation, a full turn
     * about the icon's centre every 1.5 seconds, repeating until onFinish clears it.
     */
    public MainRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View v = View.inflate(context, R.layout.layout_main_data_footer, this);
        loadingIcon = v.findViewById(R.id.footer_iv);
        footerText = v.findViewById(R.id.footer_txt);
        loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1500);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        Log.d("sssss onStateChanged", "   " + oldState + "   " + newState);
        // Only Loading changes the footer here; every other state keeps what onFinish last showed.
        if (newState == RefreshState.Loading) {
            loadingIcon.setVisibility(VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
            footerText.setText(getContext().getString(R.string.data_loading));
        } else if (newState == RefreshState.None) {

        }
    }
}
