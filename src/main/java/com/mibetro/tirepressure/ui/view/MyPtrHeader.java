/*
 * Serves as the pull-to-refresh header view: PtrFrameLayout drives it through the PtrUIHandler
 * callbacks, and it swaps the status text and shows or hides a spinning indicator. Prepare shows
 * the pull prompt and starts a one-second ticker. Crossing the refresh offset during a touch
 * switches the prompt. Refresh begin starts an endless rotation and stops the ticker. Refresh
 * complete hides the spinner and, when a key was set, stores the current time in private shared
 * preferences under that key. Reset clears the indicator, and detaching from the window stops the
 * ticker.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.tirepressure.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPtrHeader extends FrameLayout implements PtrUIHandler {
    /**
     * Shared preferences file that holds last-refresh timestamps, one long per key.
     */
    private static final String lastUpdatePrefsName = "cube_ptr_classic_last_update";
    private TextView statusText;
    private ImageView refreshingView;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private boolean isPrepared;
    private int rotateDuration = 150;

    /**
     * Every constructor goes through initView, so the text and image children exist before any
     * PtrUIHandler callback can touch them.
     */
    public MyPtrHeader(Context context) {
        super(context);
        initView(null);
    }

    public MyPtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public MyPtrHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private SimpleDateFormat dateFormat;

    /**
     * -1 means no timestamp is known yet; onUIRefreshComplete sets it to the current epoch
     * milliseconds.
     */
    private long lastUpdateTime = -1;

    /**
     * Stays null until setLastUpdateTimeKey receives a non-empty key; while null, nothing is saved
     * and the ticker refuses to start.
     */
    private String lastUpdateTimeKey;
    private UpdateTicker updateTicker = new UpdateTicker();

    private String getLastUpdateTime() {
        if (lastUpdateTime == -1 && !TextUtils.isEmpty(lastUpdateTimeKey)) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                    lastUpdatePrefsName, Context.MODE_PRIVATE);
            lastUpdateTime = sharedPreferences.getLong(lastUpdateTimeKey, -1);
        }
        if (lastUpdateTime == -1) {
            return null;
        }
        long time = new Date().getTime() - lastUpdateTime;
        int seconds = (int) (time / 1000);
        String result = null;
        if (time < 0) {
            return result;
        }
        if (seconds <= 0) {
            return result;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.cube_ptr_last_update));
        if (seconds < 60) {
            sb.append(seconds + getContext().getString(R.string.cube_ptr_seconds_ago));
        } else {
            int minutes = seconds / 60;
            if (minutes > 60) {
                int hours = minutes / 60;
                if (hours > 24) {
                    Date date = new Date(lastUpdateTime);
                    sb.append(dateFormat.format(date));
                } else {
                    sb.append(hours + getContext().getString(R.string.cube_ptr_hours_ago));
                }
            } else {
                sb.append(minutes + getContext().getString(R.string.cube_ptr_minutes_ago));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker so that no queued tick runs after the view has left the window.
        if (updateTicker != null) {
            updateTicker.stop();
        }
    }

    /**
     * Acts only when the pull crosses the refresh offset between two frames, while the finger is
     * down and the frame is in the prepare state. With an offset of 100, moving from 120 to 90
     * restores the pull prompt, and moving from 90 to 120 calls showRefreshStart. Landing exactly
     * on 100 fires neither branch; moving off it fires one on the next frame.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                updateRefreshText(frame);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                showRefreshStart(frame);
            }
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        isPrepared = false;

        // Spins a full turn about the view's centre each second and repeats until
        // onUIRefreshComplete or resetIndicator clears the animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        refreshingView.setAnimation(rotateAnimation);
        refreshingView.setVisibility(VISIBLE);

        statusText.setText(R.string.custom_refreshing);

        updateLastUpdateText();
        // Ends the ticker that onUIRefreshPrepare started; stop also drops any tick already
        // queued.
        updateTicker.stop();
    }

    // No-op: this header shows no last-update text.
    private void updateLastUpdateText() {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // clearAnimation ends the endless rotation set in onUIRefreshBegin before the view is
        // hidden.
        refreshingView.clearAnimation();
        refreshingView.setVisibility(GONE);

        statusText.setText(getResources().getString(R.string.custom_refresh_complete));

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                lastUpdatePrefsName, Context.MODE_PRIVATE);
        // Without a key the time is neither kept nor stored. commit writes synchronously, so the
        // value is persisted before this callback returns.
        if (!TextUtils.isEmpty(lastUpdateTimeKey)) {
            lastUpdateTime = new Date().getTime();
            sharedPreferences.edit().putLong(lastUpdateTimeKey, lastUpdateTime).commit();
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        isPrepared = true;
        updateLastUpdateText();
        // With no key this does nothing; with one it runs a tick at once and then reposts every
        // second until stopped.
        updateTicker.start();
        refreshingView.clearAnimation();
        refreshingView.setVisibility(GONE);
        if (frame.isPullToRefresh()) {
            statusText.setText(getResources().getString(R.string.custom_refresh));
        } else {
            statusText.setText(getResources().getString(R.string.custom_refresh));
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Only the spinner is reset here; the status text keeps whatever onUIRefreshComplete last
        // set.
        resetIndicator();
        isPrepared = true;
        updateLastUpdateText();
    }

    /**
     * Null or empty keys are ignored, so an earlier key stays in effect.
     */
    public void setLastUpdateTimeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        lastUpdateTimeKey = key;
    }

    /**
     * Uses the object's class name as the key, so all instances of one class share a single stored
     * timestamp; a null object throws NullPointerException.
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        setLastUpdateTimeKey(object.getClass().getName());
    }

    public void setRotateAniTime(int time) {
        if (time == rotateDuration || time == 0) {
            return;
        }
        rotateDuration = time;
        initAnimations();
    }

    private void resetIndicator() {
        refreshingView.clearAnimation();
        refreshingView.setVisibility(GONE);
    }

    /**
     * Self-reposting runnable on this view's message queue: each run calls updateLastUpdateText
     * and, while running is true, schedules itself again one second later.
     */
    private class UpdateTicker implements Runnable {
        private boolean running = false;

        @Override
        public void run() {
            updateLastUpdateText();
            if (running) {
                postDelayed(this, 1000);
            }
        }

        private void start() {
            if (TextUtils.isEmpty(lastUpdateTimeKey)) {
                return;
            }
            running = true;
            run();
        }

        private void stop() {
            // The flag is cleared first so that a run already executing will not repost, and
            // removeCallbacks then removes the run already queued.
            running = false;
            removeCallbacks(this);
        }
    }

    protected void initView(AttributeSet attrs) {
        // The date pattern comes from a string resource, so it can vary with the resources in use.
        dateFormat = new SimpleDateFormat(getContext().getString(R.string.date_format_yyyyMMddHHmmss));

        // Passing this as the root attaches the layout to this FrameLayout and returns it, so the
        // lookups below search the inflated children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.tp_my_prt_head, this);

        statusText = (TextView) header.findViewById(R.id.poll_text);
        refreshingView = (ImageView) header.findViewById(R.id.poll_refreshing);

        // The view starts with the spinner hidden and unanimated.
        resetIndicator();
    }

    private void initAnimations() {
        flipUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(rotateDuration);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(rotateDuration);
        flipDownAnimation.setFillAfter(true);
    }

    private void updateRefreshText(PtrFrameLayout frame) {
        if (frame.isPullToRefresh()) {
            statusText.setText(getResources().getString(R.string.custom_refresh));
        } else {
            statusText.setText(getResources().getString(R.string.custom_refresh));
        }
    }

    /**
     * Only in release-to-refresh mode does the prompt switch to the custom_refresh_start text; in
     * pull-to-refresh mode the current text stays.
     */
    private void showRefreshStart(PtrFrameLayout frame) {
        if (!frame.isPullToRefresh()) {
            statusText.setText(R.string.custom_refresh_start);
        }
    }
}
