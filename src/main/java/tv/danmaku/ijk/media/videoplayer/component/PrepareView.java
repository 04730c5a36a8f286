package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * The served prepare view (cover, play button, mobile-data warning) with the app's additions: a
 * time mark in the corner (the video's length) and a listener told when the user chooses to go on
 * playing on mobile data.
 */
public class PrepareView extends xyz.doikki.videocontroller.component.PrepareView {

    private final TextView timeMark;
    private ControlWrapper controlWrapper;
    private View.OnClickListener continuePlayListener;

    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        timeMark = new TextView(context);
        timeMark.setTextColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        timeMark.setPadding(padding, padding, padding, padding);
        addView(timeMark, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        findViewById(xyz.doikki.videocontroller.R.id.status_btn).setOnClickListener(v -> {
            findViewById(xyz.doikki.videocontroller.R.id.net_warning_layout).setVisibility(GONE);
            VideoViewManager.instance().setPlayOnMobileNetwork(true);
            if (continuePlayListener != null) {
                continuePlayListener.onClick(v);
            }
            if (controlWrapper != null) {
                controlWrapper.start();
            }
        });
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        super.attach(controlWrapper);
        this.controlWrapper = controlWrapper;
    }

    public TextView getTimeMark() {
        return timeMark;
    }

    public void setContinuePlayListener(View.OnClickListener continuePlayListener) {
        this.continuePlayListener = continuePlayListener;
    }
}
