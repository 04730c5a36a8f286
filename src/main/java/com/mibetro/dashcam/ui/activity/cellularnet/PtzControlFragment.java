/*
 * Monitor screen for pan-tilt devices. lazyInit creates the PTZRepository and loads the default
 * angle, keeping the maximum and gsensor status for later slider updates. onViewCreated binds the
 * slider, the adjust button and the direction control, then wires their listeners. Direction taps
 * and long-press repeats go through sendPtzCommand, which disables the controls until the
 * repository answers. It then updates the slider and reports whether motor_rotate was "0", so the
 * listener can enable or disable the pressed arrow. The adjust button runs an angle query through
 * PtzAngleCallback.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZRepository;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.midrive.base.util.AppLog;

public class PtzControlFragment extends AbstractCellularMonitorFragment {
    private static final String GSENSOR_ON = "1";

    /**
     * Package-private so PtzAngleCallback can update it.
     */
    PTZSlidingView slidingView;

    private View adjustView;
    private PTZControlView controlView;
    private PTZRepository ptzPresenter;

    /**
     * maxAngle and gsensorStatus are stored from the default angle query and reused by every
     * sendPtzCommand update; both stay null until that query succeeds.
     */
    private String maxAngle;
    private String gsensorStatus;

    public static PtzControlFragment newInstance() {
        PtzControlFragment fragment = new PtzControlFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    private void bindViews(View view) {
        slidingView = view.findViewById(R.id.ptzSlidingView);
        slidingView.setVisibility(View.VISIBLE);
        adjustView = view.findViewById(R.id.ptzAdjust);
        controlView = view.findViewById(R.id.ptzControlViewNormal);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        ptzPresenter = new PTZRepository(getMonitorActivity());
        ptzPresenter.getDefaultAngle(new PTZRepository.ResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle result) {
                maxAngle = result.getAngle_max();
                String angle = result.getCurrent_angle();
                gsensorStatus = result.getGsensor_status();
                slidingView.updateOffset(angle, maxAngle, GSENSOR_ON.equals(gsensorStatus));
            }

            @Override
            public void onFailure(String msg) {
                AppLog.logDebug("sss", "onFailure: " + msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts the slider back in single-click mode; onRepeat turns it off during long
        // presses.
        slidingView.setIsSingleClick(true);
    }

    /**
     * Makes the adjust button run an angle query and gives the direction control its right and
     * left listeners.
     */
    private void fetchWifiPublicKey() {
        adjustView.setOnClickListener(v -> {
            ptzPresenter.queryAngle(0, new PtzAngleCallback(this));
        });
        controlView.setListeners(rightListener, leftListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        fetchWifiPublicKey();
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        shortRecordButton.setEnabled(enabled);
        adjustView.setEnabled(enabled);
        controlView.setEnabled(enabled);

    }

    @Override
    public void onMenuLoaded(HisiMenu menu) {

    }

    /**
     * The right listener passes horizontal "0" and the left passes "1"; taps send control "0" and
     * repeats send "1". Both outcomes re-enable the controls. resultCallback runs only on success,
     * with true when motor_rotate is "0"; a failure shows a snack and never calls it.
     */
    private void sendPtzCommand(String horizontal, String control, Consumer<Boolean> resultCallback) {
        setControlsEnabled(false);
        ptzPresenter.adjustAngle(horizontal, control, new PTZRepository.ResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle result) {
                setControlsEnabled(true);
                String angle = result.getCurrent_angle();
                slidingView.updateOffset(angle, maxAngle, GSENSOR_ON.equals(gsensorStatus));
                String motorRotate = result.getMotor_rotate();
                if (motorRotate.equals("0")) {
                    resultCallback.accept(true);
                } else {
                    resultCallback.accept(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                setControlsEnabled(true);
                getMonitorActivity().showSnack("调整位置失败");
            }
        });
    }

    /**
     * After each reply the pressed arrow is enabled only if the motor reported "0". The ivRight
     * view in the same LinearLayout is then enabled if it was disabled.
     */
    private final PTZControlView.DirectionListener rightListener = new PTZControlView.DirectionListener() {
        @Override
        public void onClick(LongClickImageView view) {
            sendPtzCommand("0", "0", success -> {
                view.setEnabled(success);
                LinearLayout parent = (LinearLayout) view.getParent();
                ImageView left = (LongClickImageView) parent.findViewById(R.id.ivRight);
                if (!left.isEnabled()) {
                    left.setEnabled(true);
                }
            });
        }

        @Override
        public void onRelease() {
            // Releasing the press resets the slider.
            slidingView.reset();
        }

        @Override
        public void onRepeat(LongClickImageView v) {
            slidingView.setIsSingleClick(false);
            sendPtzCommand("0", "1", success -> {
                if (success) {
                    v.setEnabled(true);
                } else {
                    v.stopRepeat();
                    v.setEnabled(false);
                }
                LinearLayout parent = (LinearLayout) v.getParent();
                ImageView left = (LongClickImageView) parent.findViewById(R.id.ivRight);
                if (!left.isEnabled()) {
                    left.setEnabled(true);

                }

            });
        }

    };

    /**
     * Mirrors rightListener with horizontal "1" and the ivLeft view.
     */
    private final PTZControlView.DirectionListener leftListener = new PTZControlView.DirectionListener() {

        @Override
        public void onClick(LongClickImageView view) {
            sendPtzCommand("1", "0", success -> {
                view.setEnabled(success);
                LinearLayout parent = (LinearLayout) view.getParent();
                ImageView left = (LongClickImageView) parent.findViewById(R.id.ivLeft);
                if (!left.isEnabled()) {
                    left.setEnabled(true);
                }
            });
        }

        @Override
        public void onRelease() {
            slidingView.reset();
        }

        @Override
        public void onRepeat(LongClickImageView v) {
            slidingView.setIsSingleClick(false);
            sendPtzCommand("1", "1", success -> {
                if (success) {
                    v.setEnabled(true);
                } else {
                    v.stopRepeat();
                    v.setEnabled(false);
                }
                LinearLayout parent = (LinearLayout) v.getParent();
                ImageView left = (LongClickImageView) parent.findViewById(R.id.ivLeft);
                if (!left.isEnabled()) {
                    left.setEnabled(true);

                }

            });
        }
    };

}
