package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.viewer.StreamPlayerBase;

/**
 * Preview container with a status panel and switchable masks.
 */
public class VideoPreviewContainer extends RelativeLayout {
    /**
     * Shared by both show/hide overloads, so a repeated show or hide is a no-op whichever overload
     * is used.
     */
    private boolean previewShown;
    private StreamPlayerBase previewView;
    private RelativeLayout cameraPreview;
    private View statusPanel;
    private ImageView statusIcon;
    private TextView statusText;

    private View leftMask;
    private View rightMask;

    private View topMask;
    private View bottomMask;


    private View allTopMask;
    private View allBottomMask;

    private View checkLine;


    public VideoPreviewContainer(Context context) {
        super(context);
    }

    public VideoPreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing unless a preview is shown. previewView keeps the last player after hiding, so
     * the status methods still call into it.
     */
    public void hidePreview(FragmentManager fragmentManager, StreamPlayerBase livePlayerView) {
        if (!previewShown) {
            return;
        }
        previewShown = false;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(livePlayerView);
        ft.commit();
    }

    public void showPreview(FragmentManager fragmentManager, StreamPlayerBase livePlayerView) {
        if (previewShown) {
            return;
        }
        previewShown = true;
        // Kept for showError, showRetry and showLoading, which touch the player only once one has
        // been shown.
        previewView = livePlayerView;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.camera_preview, livePlayerView);
        ft.commit();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a clickable status icon is shown, touches reach the children so the icon can
        // handle them.
        if (statusIcon.isShown() && statusIcon.hasOnClickListeners()) {
            return super.onInterceptTouchEvent(ev);
        }
        // Otherwise returning true sends every touch to this container's own onTouchEvent instead
        // of to its children.
        return true;
    }

    /**
     * The layout must supply all of these ids. The status and mask methods dereference the fields
     * without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cameraPreview = findViewById(R.id.camera_preview);
        statusPanel = findViewById(R.id.status_panel);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_tx);
        leftMask = findViewById(R.id.left_mask);
        rightMask = findViewById(R.id.right_mask);
        topMask = findViewById(R.id.top_mask);
        bottomMask = findViewById(R.id.bottom_mask);
        checkLine = findViewById(R.id.check_line);
        allTopMask = findViewById(R.id.all_top_mask);
        allBottomMask = findViewById(R.id.all_bottom_mask);
    }

    public void showError() {
        if (previewView != null) {
            previewView.showDefaultPreview();
            previewView.showLoading(false);
        }
        statusPanel.setVisibility(VISIBLE);
        statusIcon.setVisibility(VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_70mai_device_guide_connect_error);
        // Drops any retry listener left by showRetry.
        statusIcon.setOnClickListener(null);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.dc_70mai_device_guide_connect_err);

        hideMasks();
    }

    public void showRetry(OnClickListener listener) {
        if (previewView != null) {
            previewView.showDefaultPreview();
            previewView.showLoading(false);
        }
        statusPanel.setVisibility(VISIBLE);
        statusIcon.setVisibility(VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(listener);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.dc_connect_retry);

        hideMasks();
    }

    public void hidePreview(BaseActivity activity, StreamPlayerBase livePlayerView) {
        if (!previewShown) {
            return;
        }
        previewShown = false;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(livePlayerView);
        ft.commit();
    }

    /**
     * Leaves allTopMask and allBottomMask untouched, so after showAllMasks they stay visible.
     */
    public void hideMasks() {
        leftMask.setVisibility(GONE);
        rightMask.setVisibility(GONE);
        topMask.setVisibility(GONE);
        bottomMask.setVisibility(GONE);
        checkLine.setVisibility(GONE);
    }

    public void showSideMasks() {
        leftMask.setVisibility(VISIBLE);
        rightMask.setVisibility(VISIBLE);
        topMask.setVisibility(GONE);
        bottomMask.setVisibility(GONE);
        checkLine.setVisibility(VISIBLE);
    }

    public void showTopBottomMasks() {
        leftMask.setVisibility(GONE);
        rightMask.setVisibility(GONE);
        topMask.setVisibility(VISIBLE);
        bottomMask.setVisibility(VISIBLE);
        checkLine.setVisibility(GONE);
    }

    public void showAllMasks() {
        // Must run before the checkLine change below. showSideMasks makes checkLine visible, and
        // the next lines hide it again.
        showSideMasks();
        allTopMask.setVisibility(VISIBLE);
        allBottomMask.setVisibility(VISIBLE);
        checkLine.setVisibility(GONE);
    }

    public void showPreview(BaseActivity activity, StreamPlayerBase livePlayerView) {
        if (previewShown) {
            return;
        }
        previewShown = true;
        previewView = livePlayerView;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.camera_preview, livePlayerView);
        ft.commit();
    }

    public void hideStatusPanel() {
        statusPanel.setVisibility(GONE);
    }

    public void showLoading() {
        if (previewView != null) {
            previewView.showDefaultPreview();
            previewView.showLoading(true);
        }
        statusPanel.setVisibility(VISIBLE);
        // statusText keeps whatever text and visibility the previous state left.
        statusIcon.setVisibility(GONE);
    }

    public void onReset() {

    }


}
