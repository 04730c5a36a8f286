/*
 * A status strip for a dash cam that polls the device state, shows a recording dot and label, and
 * shows five feature icons: parking, timelapse, edog, GPS and ADAS calibration. All timing runs
 * through one main-looper Handler. MSG_POLL messages drive a chain of requests, and each response
 * schedules the next one. MSG_BLINK messages toggle the recording dot once a second while
 * recording. The pollGeneration counter cuts off responses from a chain that has been stopped or
 * restarted. The iconsLocked flag freezes the five feature icons, while the recording dot and
 * label keep updating.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.DvrStateRequest;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class DvrStatusView extends FrameLayout {
    private View rootView;
    private ImageView recIconView;
    private ImageView recTextView;
    private ImageView parkingIcon;
    private ImageView timelapseIcon;
    private ImageView edogIcon;
    private ImageView gpsIcon;
    private ImageView adasIcon;

    /**
     * Runs on the main looper, so both the poll chain and the blink loop touch views on the UI
     * thread.
     */
    private Handler handler;

    private static final int MSG_POLL = 1;
    private static final int MSG_BLINK = 2;

    /**
     * When true, the plain resources are chosen, and when false, the _big ones, as the setters
     * below show.
     */
    private boolean largeIcons = true;

    /**
     * Set only by updateState. It decides both the dot and label images and whether the blink loop
     * runs.
     */
    private boolean recording;
    // adas标定结果：（0：标定中，1：标定成功，2：标定失败)
    private String adasCalib;
    /**
     * Once set by lockIcons, nothing here clears it. The feature icons then keep the images and
     * visibility they had at that moment.
     */
    private boolean iconsLocked;
    // Bumped whenever polling starts or stops, so a response from an earlier query is ignored.
    private int pollGeneration;

    public DvrStatusView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public DvrStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DvrStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Issues one state query. Each answer schedules the next MSG_POLL, so polling continues only
     * while responses keep arriving with the current generation.
     */
    private void requestStatus() {
        // Captures the generation at send time. Example: startPolling makes it 1 and the query
        // captures 1. stopPolling then makes it 2, so the later response sees 1 != 2 and neither
        // updates views nor reschedules.
        final int generation = pollGeneration;
        new DvrStateRequest(getContext(), new ResponseListener<DvrState>() {
            @Override
            public void onResponse(DvrState state) {
                if (generation != pollGeneration) {
                    return;
                }
                updateState(state);
                // The next poll is 3 s after a success. An error retries sooner, after 1.5 s,
                // without touching the displayed state.
                handler.sendEmptyMessageDelayed(MSG_POLL, 3000);
            }

            @Override
            public void onError(int code, String message) {
                if (generation != pollGeneration) {
                    return;
                }
                handler.sendEmptyMessageDelayed(MSG_POLL, 1500);
            }
        }).query();
    }

    /**
     * A non-static inner class, so handleMessage can reach the view's fields and its
     * requestStatus.
     */
    class StatusHandler extends Handler {

        public StatusHandler(@NonNull Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_POLL) {
                requestStatus();
            } else if (msg.what == MSG_BLINK) {
                // Toggles between VISIBLE and INVISIBLE rather than GONE, so the dot keeps its
                // layout space and the label does not shift while blinking.
                recIconView.setVisibility(recIconView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                // Re-posts itself, which makes the blink self-sustaining until updateState removes
                // MSG_BLINK.
                handler.sendEmptyMessageDelayed(MSG_BLINK, 1000);
            }
        }
    }

    private void initViews(Context context) {
        // Created before inflation, so the handler exists before any public method can post to it.
        handler = new StatusHandler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.dc_dvr_status, this);
        rootView = findViewById(R.id.root);
        recIconView = findViewById(R.id.iv_rec_icon);
        recTextView = findViewById(R.id.iv_rec_text);
        parkingIcon = findViewById(R.id.iv_parking);
        timelapseIcon = findViewById(R.id.iv_timelapse);
        edogIcon = findViewById(R.id.iv_edog);
        gpsIcon = findViewById(R.id.iv_gps);
        adasIcon = findViewById(R.id.iv_adas);
    }

    /**
     * true 使用普通图标，false 使用 _big 图标
     */
    public void setLargeIcons(boolean largeIcons) {
        this.largeIcons = largeIcons;
        updateRecIcon();
        // The padding follows the mode: plain icons get 20 dp left and 10 dp right, and _big icons
        // get 30 dp left and 26 dp right.
        rootView.setPadding((int) DensityUtils.dpToPx(getResources(), largeIcons ? 20.0F : 30.0F), 0, (int) DensityUtils.dpToPx(getResources(), largeIcons ? 10.0F : 26.0F), 0);
        // The recording images and padding above still follow the mode when locked. Only the
        // feature icon images stay frozen.
        if (iconsLocked)
            return;
        parkingIcon.setImageResource(
                largeIcons ? R.mipmap.dc_ic_status_park : R.mipmap.dc_ic_status_park_big);
        timelapseIcon.setImageResource(
                largeIcons ? R.mipmap.dc_ic_status_timelapse : R.mipmap.dc_ic_status_timelapse_big);
        edogIcon.setImageResource(
                largeIcons ? R.mipmap.dc_ic_status_edog : R.mipmap.dc_ic_status_edog_big);
        gpsIcon.setImageResource(
                largeIcons ? R.mipmap.dc_ic_status_gps : R.mipmap.dc_ic_status_gps_big);
        // Re-applies the ADAS image for the last stored calibration value in the new size mode.
        updateAdasIcon();
    }

    public void lockIcons() {
        iconsLocked = true;
    }

    /**
     * Turns adasCalib into an icon. Any value other than "0", "1" or "2", including null, hides
     * the icon.
     */
    private void updateAdasIcon() {
        // Resets to VISIBLE first, because an earlier unknown value may have left the icon GONE.
        adasIcon.setVisibility(VISIBLE);
        if ("0".equals(adasCalib)) {
            adasIcon.setImageResource(largeIcons ? R.mipmap.dc_ic_adas_doing : R.mipmap.dc_ic_adas_doing_big);
        } else if ("1".equals(adasCalib)) {
            adasIcon.setImageResource(largeIcons ? R.mipmap.dc_ic_adas_success : R.mipmap.dc_ic_adas_success_big);
        } else if ("2".equals(adasCalib)) {
            adasIcon.setImageResource(largeIcons ? R.mipmap.dc_ic_adas_fail : R.mipmap.dc_ic_adas_fail_big);
        } else {
            adasIcon.setVisibility(GONE);
        }
    }

    private void updateRecIcon() {
        if (recording) {
            recIconView.setImageResource(
                    largeIcons ? R.mipmap.dc_ic_rec_dot : R.mipmap.dc_ic_rec_dot_big);
            recTextView.setImageResource(
                    largeIcons ? R.mipmap.dc_ic_rec_text : R.mipmap.dc_ic_rec_text_big);
        } else {
            // Forces the dot visible when recording stops, since the blink may have left it
            // INVISIBLE.
            recIconView.setVisibility(VISIBLE);
            recIconView.setImageResource(
                    largeIcons ? R.mipmap.dc_ic_unrec_dot : R.mipmap.dc_ic_unrec_dot_big);
            recTextView.setImageResource(
                    largeIcons ? R.mipmap.dc_ic_unrec_text : R.mipmap.dc_ic_unrec_text_big);
        }
    }

    private void updateState(DvrState state) {
        // A null state, as passed by reset, counts as not recording. Only the exact string "1"
        // means recording.
        recording = state != null && "1".equals(state.getRec());
        updateRecIcon();
        if (recording) {
            // The hasMessages check keeps a repeat update during recording from starting a second,
            // faster blink loop.
            if (!handler.hasMessages(MSG_BLINK)) {
                handler.sendEmptyMessageDelayed(MSG_BLINK, 1000);
            }
        } else if (handler.hasMessages(MSG_BLINK)) {
            handler.removeMessages(MSG_BLINK);
        }

        // When locked, the feature icons, including the stored adasCalib, are left untouched.
        if (iconsLocked) {
            return;
        }

        parkingIcon.setVisibility(state != null && "1".equals(state.getParking()) ? VISIBLE : GONE);

        timelapseIcon.setVisibility(state != null && "1".equals(state.getTimelapse()) ? VISIBLE : GONE);

        edogIcon.setVisibility(state != null && "1".equals(state.getEdog()) ? VISIBLE : GONE);

        gpsIcon.setVisibility(state != null && "1".equals(state.getGps()) ? VISIBLE : GONE);
        // Stored, so that setLargeIcons can redraw the ADAS icon later without a new state.
        adasCalib = state == null ? null : state.getAdas_calib();
        updateAdasIcon();
    }

    /**
     * Restarts polling with a single chain: it bumps the generation to discard any in-flight
     * answer, removes a queued poll, and then polls at once.
     */
    public void startPolling() {
        pollGeneration++;
        handler.removeMessages(MSG_POLL);
        handler.sendEmptyMessage(MSG_POLL);
    }

    /**
     * Stops the chain in both places it lives: a queued MSG_POLL is removed, and a query already
     * in flight is ignored through the generation bump.
     */
    public void stopPolling() {
        pollGeneration++;
        handler.removeMessages(MSG_POLL);
    }

    /**
     * Stops polling, then shows the "no state" look: not recording with the blink stopped, and the
     * feature icons hidden unless locked.
     */
    public void reset() {
        stopPolling();
        updateState(null);
    }
}
