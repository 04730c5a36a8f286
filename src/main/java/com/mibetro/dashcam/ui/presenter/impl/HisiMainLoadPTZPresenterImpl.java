/*
 * Drives the PTZ controls on the main live view screen on top of HisiMainLoadSuperPresenter.
 * onCreate looks up the adjust button, the sliding angle view and both direction pads, then
 * disables them. onStateReady sends the month and day of the stored birthday to the camera and
 * loads the default angle, and that reply re-enables the controls. Each pad press goes through
 * moveMotor, which keeps all controls disabled until PTZRepository answers and then redraws the
 * angle using maxAngle and gsensorStatus from the default-angle reply. The adjust button runs a
 * calibration through queryAngle, optionally behind a confirmation dialog.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetBirthdayRequest;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZRepository;
import com.mibetro.dashcam.ui.view.ConfirmDialog;
import com.mibetro.dashcam.ui.view.FlowTipDialogView;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.viewer.StreamPlayerBase;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import org.json.JSONObject;

public class HisiMainLoadPTZPresenterImpl extends HisiMainLoadSuperPresenter {

    private static final String TAG = HisiMainLoadPTZPresenterImpl.class.getSimpleName();
    /**
     * Gsensor status text that makes updateOffset receive true for its last argument.
     */
    private static final String ON_VALUE = "1";
    private PTZSlidingView ptzSlidingView;
    private PTZControlView ptzControl;
    private PTZControlView fullscreenPtzControl;
    private View ptzAdjustView;
    /**
     * Taken from the default-angle reply and reused by moveMotor, which reads only the current
     * angle from adjust replies. Both stay null until showFirstLaunchTips succeeds.
     */
    private String maxAngle;
    private String gsensorStatus;
    /**
     * Created in onCreate; every other method relies on onCreate having run.
     */
    private PTZRepository ptzManager;

    public HisiMainLoadPTZPresenterImpl(MainActivity activity, StreamPlayerBase streamPlayer, VideoPreviewContainer videoPreviewContainer, DashCam camo) {
        super(activity, streamPlayer, videoPreviewContainer, camo);
    }

    /**
     * Loads the default angle with the controls disabled. Success stores maxAngle and
     * gsensorStatus for moveMotor and draws the current position; failure shows a fixed snack.
     * Both paths re-enable the controls.
     */
    private void showFirstLaunchTips() {
        AppLog.logDebug("sss", "===> : onAfterGetMenuSetting  333 ");
        setControlsEnabled(false);
        ptzManager.getDefaultAngle(new PTZRepository.ResultCallback<PTZAngle>() {
                    @Override
                    public void onSuccess(PTZAngle response) {
                        setControlsEnabled(true);
                        maxAngle = response.getAngle_max();
                        String current_angle = response.getCurrent_angle();
                        gsensorStatus = response.getGsensor_status();
                        ptzSlidingView.updateOffset(current_angle, maxAngle, ON_VALUE.equals(gsensorStatus));
                    }

                    @Override
                    public void onFailure(String msg) {
                        activity.showSnack("获取默认值失败");
                        setControlsEnabled(true);
                    }
                });
    }

    /**
     * Calibration: shows an in-progress snack, disables the controls and queries angle 0; the
     * reply's current and maximum angle redraw the sliding view. Unlike showFirstLaunchTips, it
     * leaves the maxAngle and gsensorStatus fields unchanged.
     */
    private void startOtaDownload() {
        activity.showSnackRes(R.string.dc_ptz_calibration_in_progress);
        setControlsEnabled(false);
        ptzManager.queryAngle(0, new PTZRepository.ResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle response) {
                setControlsEnabled(true);
                String current_angle = response.getCurrent_angle();
                String max_angle = response.getAngle_max();
                String gsensor_status = response.getGsensor_status();
                ptzSlidingView.updateOffset(current_angle, max_angle, ON_VALUE.equals(gsensor_status));
                activity.showSnackRes(R.string.dc_ptz_calibrate_success);
            }

            @Override
            public void onFailure(String msg) {
                setControlsEnabled(true);
                activity.showSnackRes(R.string.dc_ptz_calibrate_fail);
            }
        });
    }

    /**
     * Reads the token as JSON and sends the month and day of its birthday field. A missing or zero
     * birthday makes optLong return 0, so nothing is sent. A token that is not valid JSON is
     * caught and printed.
     */
    private void showOtaDialog() {
        String token = BaseApplication.from(activity).getToken();
        if (!TextUtils.isEmpty(token)) {
            try {
                JSONObject jsonObject = new JSONObject(token);
                long birthday = jsonObject.optLong("birthday");
                if (birthday == 0) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(birthday);
                // Calendar.MONTH counts from 0, so a March date gives 2 and is sent as "3".
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // sends the month and day of the stored birthday
                Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                    // Runs on an io scheduler thread; subscribe has no consumers, so nothing comes
                    // back to this method.
                    SetBirthdayRequest setIItem = new SetBirthdayRequest(activity,
                            new BirthdayBindCallback(HisiMainLoadPTZPresenterImpl.this));
                    setIItem.sendPair(String.valueOf(month), String.valueOf(day));
                }).subscribeOn(Schedulers.io()).subscribe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The birthday send starts asynchronously before the default angle is requested.
     */
    @Override
    void onStateReady() {
        showOtaDialog();
        showFirstLaunchTips();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With the preference flag set, calibration starts at once. Otherwise a confirmation
        // dialog opens, and its checkbox writes the flag from its callback even if the dialog is
        // then cancelled.
        if (id == R.id.ptzAdjust) {
            boolean tip = (boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.ptz.tip", false);
            if (tip) {
                startOtaDownload();
            } else {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                FlowTipDialogView flowTipView = new FlowTipDialogView(activity);

                flowTipView.setMessage(activity.getString(R.string.dc_tip_ptz_calibration));
                flowTipView.setTip(false, activity.getString(R.string.dc_tip_record_lock_hide),
                        isCheck -> PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.ptz.tip", isCheck));
                flowTipView.setLeftButton(activity.getString(R.string.cancel), null);
                flowTipView.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startOtaDownload();
                    }
                });
                confirmDialog.addContent(flowTipView);
                confirmDialog.show();
            }
        } else {
            super.onClick(v);
        }
    }


    /**
     * The views must be looked up here before anything else runs, because setControlsEnabled and
     * the listeners use them. Controls start disabled until the first PTZRepository reply
     * re-enables them.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        this.ptzAdjustView = activity.findViewById(R.id.ptzAdjust);
        this.ptzSlidingView = (PTZSlidingView) activity.findViewById(R.id.ptzSlidingView);
        this.ptzSlidingView.setVisibility(View.VISIBLE);
        this.ptzControl = (PTZControlView) activity.findViewById(R.id.ptzControl);

        this.ptzManager = new PTZRepository(activity);

        fullscreenPtzControl = (PTZControlView) activity.findViewById(R.id.ptzControlViewFullscreen);

        fullscreenPtzControl.setBgSelector(true);
        setControlsEnabled(false);

        this.ptzAdjustView.setOnClickListener(this);
        // Both pads share the same two listeners, so the inline and fullscreen controls behave the
        // same.
        this.ptzControl.setListeners(verticalListener, horizontalListener);

        fullscreenPtzControl.setListeners(verticalListener, horizontalListener);
    }


    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
        // Restores single-click mode, which onRepeat switches off during long presses.
        this.ptzSlidingView.setIsSingleClick(true);
    }


    /**
     * In immersive mode the sliding view sits 12 dp from the left and 13 dp from the bottom and
     * the fullscreen pad is hidden. Otherwise the margins are 46 and 68 dp and the fullscreen pad
     * is shown.
     */
    @Override
    public void setInteractive(boolean immersive) {
        super.setInteractive(immersive);
        RelativeLayout.LayoutParams ptzSlidingViewLp = (RelativeLayout.LayoutParams) this.ptzSlidingView.getLayoutParams();
        if (immersive) {
            ptzSlidingViewLp.leftMargin = DashCamUtils.dpToPx(12);
            ptzSlidingViewLp.bottomMargin = DashCamUtils.dpToPx(13);
        } else {
            ptzSlidingViewLp.leftMargin = DashCamUtils.dpToPx(46);
            ptzSlidingViewLp.bottomMargin = DashCamUtils.dpToPx(68);
        }
        this.ptzSlidingView.setLayoutParams(ptzSlidingViewLp);
        fullscreenPtzControl.setVisibility(immersive ? View.GONE : View.VISIBLE);
    }


    /**
     * Vertical pad, direction "0": a click sends action "0", a long press repeats action "1", and
     * release resets the sliding view. After each reply the pressed button follows the enabled
     * flag, and the ivRight sibling in the same LinearLayout is re-enabled.
     */
    private final PTZControlView.DirectionListener verticalListener = new PTZControlView.DirectionListener() {
        @Override
        public void onRelease() {
            ptzSlidingView.reset();
        }

        @Override
        public void onRepeat(LongClickImageView upImage) {
            ptzSlidingView.setIsSingleClick(false);
            moveMotor("0", "1", (enabled) -> {
                if (enabled) {
                    upImage.setEnabled(true);
                } else {
                    // Stops the repeat before disabling the button, so this press sends no further
                    // moveMotor calls.
                    upImage.stopRepeat();
                    upImage.setEnabled(false);
                }
                LongClickImageView ivRightView = (LongClickImageView) ((LinearLayout) upImage.getParent()).findViewById(R.id.ivRight);
                if (!ivRightView.isEnabled()) {
                    ivRightView.setEnabled(true);
                }
            });
        }

        @Override
        public void onClick(LongClickImageView upImage) {
            moveMotor("0", "0", (enabled) -> {
                upImage.setEnabled(enabled);
                LongClickImageView ivRightView = (LongClickImageView) ((LinearLayout) upImage.getParent()).findViewById(R.id.ivRight);
                if (!ivRightView.isEnabled()) {
                    ivRightView.setEnabled(true);
                }
            });
        }
    };
    /**
     * Horizontal pad, direction "1"; same pattern as the vertical pad, but it re-enables the
     * ivLeft sibling.
     */
    private final PTZControlView.DirectionListener horizontalListener = new PTZControlView.DirectionListener() {
        @Override
        public void onRelease() {
            ptzSlidingView.reset();
        }

        @Override
        public void onRepeat(LongClickImageView upImage) {
            ptzSlidingView.setIsSingleClick(false);
            moveMotor("1", "1", (enabled) -> {
                if (enabled) {
                    upImage.setEnabled(true);
                } else {
                    upImage.stopRepeat();
                    upImage.setEnabled(false);
                }
                LongClickImageView ivRightView = (LongClickImageView) ((LinearLayout) upImage.getParent()).findViewById(R.id.ivLeft);
                if (!ivRightView.isEnabled()) {
                    ivRightView.setEnabled(true);
                }
            });
        }

        @Override
        public void onClick(LongClickImageView upImage) {

            moveMotor("1", "0", (enabled) -> {
                upImage.setEnabled(enabled);
                LongClickImageView ivRightView = (LongClickImageView) ((LinearLayout) upImage.getParent()).findViewById(R.id.ivLeft);
                if (!ivRightView.isEnabled()) {
                    ivRightView.setEnabled(true);
                }
            });
        }
    };

    /**
     * Disables all controls, sends direction and action to PTZRepository and redraws the current
     * angle on success. The listener gets true only when motor_rotate is "0", which keeps the
     * pressed button enabled; any other value disables it. Failure re-enables the controls and
     * shows a snack without calling the listener.
     */
    private void moveMotor(String direction, String action, androidx.core.util.Consumer<Boolean> listener) {
        setControlsEnabled(false);
        ptzManager.adjustAngle(direction, action, new PTZRepository.ResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle response) {
                setControlsEnabled(true);
                String current_angle = response.getCurrent_angle();
                ptzSlidingView.updateOffset(current_angle, maxAngle, ON_VALUE.equals(gsensorStatus));

                String motorRotate = response.getMotor_rotate();

                listener.accept(motorRotate.equals("0"));
            }

            @Override
            public void onFailure(String msg) {
                setControlsEnabled(true);
                activity.showSnack("调整位置失败");
            }
        });
    }

    /**
     * Switches every control that must stay idle while a camera request is pending, including the
     * record and browser buttons and the activity's more menu; enabling also dismisses the
     * activity's loading indicator.
     */
    private void setControlsEnabled(Boolean enabled) {
        ptzAdjustView.setEnabled(enabled);
        ptzControl.setEnabled(enabled);
        fullscreenPtzControl.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        browserButton.setEnabled(enabled);
        activity.setMoreEnabled(enabled);
        if (enabled) {
            activity.dismissLoading();
        }
    }
}
