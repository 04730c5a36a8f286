/*
 * Shows a live RTSP preview beside left and right controls, lets the user step the PTZ motor, and
 * saves the reached angle as the boot or stop position. lazyInit creates the PTZRepository and
 * loads currentAngle, maxAngle and the G-sensor state. Each control press then moves the motor
 * through requestAngle, which records targetAngle and enables saving only while it differs from
 * currentAngle. Saving copies targetAngle into currentAngle, so a later back press skips the
 * unsaved-changes dialog. setLoading swaps the normal and fullscreen layouts.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideBaseActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.dr2200.NextStepCallback;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

public class PositionAdjustFragment extends BaseFragment implements VideoPlayerCallback {

    public static final int BOOT_POSITION = 0;
    public static final int STOP_POSITION = 1;
    /**
     * Set from the model's getFromIndex in onCreate; it stays -1 when there are no arguments, and
     * onVisible then leaves the title unchanged.
     */
    private int positionIndex = -1;

    private PTZSlidingView slidingView;
    private PTZControlView normalControl, fullscreenControl;
    private TextView middleDescView, changeButton;
    private Group normalGroup, fullscreenGroup;

    private BaseActivity activity;
    private LoadingDialog progressDialog;
    private NextStepCallback positionListener;
    private AdjustPositionModel adjustModel;
    /**
     * Angles and the G-sensor status are kept as the strings the device returns. currentAngle is
     * the last loaded or saved angle, and targetAngle is the last angle reported after a move.
     */
    private String currentAngle, targetAngle, maxAngle, gsensorStatus;
    private static final String GSENSOR_ON_VALUE = "1";

    private PTZRepository requester;

    private StreamPlayerBase videoPlayer;
    private VideoPreviewContainer previewContainer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The model is read under "key_param1", the same key that create writes.
            adjustModel = arguments.getParcelable("key_param1");
            positionIndex = adjustModel.getFromIndex();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_fragment_default_position, parentView, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateTexts();
        setListeners();
        // Loading is posted to mSafeHandler instead of run inline, so it runs on a later pass of
        // the main thread, after initViews has committed the player fragment. The URL is built
        // from the device host on RTSP port 554.
        mSafeHandler.post(() -> {
            videoPlayer.setMediaUrl("rtsp://" + ApiRequests.getDeviceHost() + ":554/livestream/12");
            videoPlayer.load();
            videoPlayer.showController(false);
        });
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // requester is created here, and loadCurrentAngle, requestAngle and saveDefaultPosition
        // all go through it.
        requester = new PTZRepository(activity);
        loadCurrentAngle();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Only the two position constants set a title.
        if (positionIndex == BOOT_POSITION) {
            activity.setTitle(getString(R.string.dc_ptz_adjust_boot_position));
        } else if (positionIndex == STOP_POSITION) {
            activity.setTitle(getString(R.string.dc_ptz_adjust_stop_position));
        }
    }

    private void loadCurrentAngle() {
        // The progress dialog cannot be cancelled by the user and is hidden on both success and
        // failure.
        showCircleProgress();
        requester.queryAngle(positionIndex, new PTZRepository.ResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                hideCircleProgress();
                currentAngle = ptzAngle.getCurrent_angle();
                maxAngle = ptzAngle.getAngle_max();
                gsensorStatus = ptzAngle.getGsensor_status();
                // maxAngle and gsensorStatus stored here are reused by every later requestAngle to
                // place the slider; the last argument is true only when the status equals "1".
                slidingView.updateOffset(currentAngle, maxAngle, GSENSOR_ON_VALUE.equals(gsensorStatus));
            }

            @Override
            public void onFailure(String errorMessage) {
                hideCircleProgress();
                activity.showSnack("获取默认角度失败");
            }
        });
    }

    private void updateTexts() {
        // Each text replaces the layout's default only when it is non-empty;
        // PTZPositionSettingFragment passes empty strings for both.
        if (!TextUtils.isEmpty(adjustModel.getMiddleDesc())) {
            middleDescView.setVisibility(View.VISIBLE);
            middleDescView.setText(adjustModel.getMiddleDesc());
        }
        if (!TextUtils.isEmpty(adjustModel.getButtonText())) {
            changeButton.setText(adjustModel.getButtonText());
        }
    }

    private void setListeners() {
        // Both control views share the same listener pair, so the normal and fullscreen buttons
        // send identical commands.
        normalControl.setListeners(rightControlListener, leftControlListener);
        fullscreenControl.setListeners(rightControlListener, leftControlListener);

        changeButton.setOnClickListener(v -> saveDefaultPosition());
    }

    /**
     * The right-hand controls send motion "0"; a single click sends value "0", and each long-press
     * repeat sends value "1".
     */
    public PTZControlView.DirectionListener rightControlListener = new PTZControlView.DirectionListener() {
        @Override
        public void onClick(LongClickImageView llBottom) {
            // The clicked view stays enabled only when the reply's motor_rotate is "0";
            // afterwards, the ivRight view in the same LinearLayout is re-enabled if it was
            // disabled.
            requestAngle("0", "0",  result -> {
                llBottom.setEnabled(result);
                LongClickImageView rightTop = ((LinearLayout) llBottom.getParent()).findViewById(R.id.ivRight);
                if (!rightTop.isEnabled()) {
                    rightTop.setEnabled(true);
                }
            });
        }

        @Override
        public void onRepeat(LongClickImageView llTop) {
            slidingView.setIsSingleClick(false);
            // A motor_rotate of "0" keeps the repeat going; any other value stops the repeat and
            // disables the held button.
            requestAngle("0", "1", result -> {
                if (result) {
                    llTop.setEnabled(true);
                } else {
                    llTop.stopRepeat();
                    llTop.setEnabled(false);
                }
                LongClickImageView rightTop = ((LinearLayout) llTop.getParent()).findViewById(R.id.ivRight);
                if (!rightTop.isEnabled()) {
                    rightTop.setEnabled(true);
                }
            });
        }

        @Override
        public void onRelease() {
            // Releasing the held button resets the slider view.
            slidingView.reset();
        }
    };

    /**
     * The left-hand controls mirror the right ones with motion "1", and they re-enable the ivLeft
     * view in the same parent instead.
     */
    public PTZControlView.DirectionListener leftControlListener = new PTZControlView.DirectionListener() {
        @Override
        public void onClick(LongClickImageView llBottom) {
            requestAngle("1", "0", result -> {
                llBottom.setEnabled(result);
                LongClickImageView leftTop = ((LinearLayout) llBottom.getParent()).findViewById(R.id.ivLeft);
                if (!leftTop.isEnabled()) {
                    leftTop.setEnabled(true);
                }
            });
        }

        @Override
        public void onRepeat(LongClickImageView llTop) {
            slidingView.setIsSingleClick(false);
            requestAngle("1", "1", result -> {
                if (result) {
                    llTop.setEnabled(true);
                } else {
                    llTop.stopRepeat();
                    llTop.setEnabled(false);
                }
                LongClickImageView leftTop = ((LinearLayout) llTop.getParent()).findViewById(R.id.ivLeft);
                if (!leftTop.isEnabled()) {
                    leftTop.setEnabled(true);
                }
            });
        }

        @Override
        public void onRelease() {
            slidingView.reset();
        }
    };

    /**
     * Returns true only when both angles are non-empty and differ, for example currentAngle "90"
     * and targetAngle "120". Before any move targetAngle is null, so the result is false.
     */
    private boolean isAngleChanged() {
        return !(TextUtils.isEmpty(currentAngle) || TextUtils.isEmpty(targetAngle)) && !currentAngle.equals(targetAngle);
    }

    private void saveDefaultPosition() {
        // targetAngle is stored under the boot or stop slot that positionIndex selects.
        requester.saveValue(positionIndex, targetAngle, new PTZRepository.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ptzAngle) {
                // Copying targetAngle makes isAngleChanged false, so the button stays disabled and
                // back no longer asks to discard changes.
                currentAngle = targetAngle;
                changeButton.setEnabled(false);
                activity.showSnack("更改成功");
                // positionListener is null when PTZPositionSettingFragment opens this screen,
                // because it passes null to create.
                if(positionListener != null){
                    positionListener.onNext();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                activity.showSnack("设置默认值失败");
            }
        });
    }

    @Override
    public void showCircleProgress() {
        // Dismissing any existing dialog first keeps only one dialog on screen when calls overlap.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.dc_ptz_calibrating));
        progressDialog.show();
    }

    @Override
    public void hideCircleProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPlayerReady() {
        if (videoPlayer instanceof StreamPlayerBase) {
            videoPlayer.onBackPressed();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press. The page is popped only when the dialog's
        // confirm button is pressed, and cancel keeps it open.
        if (isAngleChanged()) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessageText((CharSequence) getString(R.string.dc_changes_do_not_save));
            dialog.setLeftButton(activity.getString(R.string.cancel), (View.OnClickListener) null);
            dialog.setRightButton(activity.getString(R.string.confirm), v -> pop());
            dialog.show();
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * deviceId comes from getPlatformName or getPlugin depending on the host, and stays null for
     * any other host.
     */
    private void initViews(View view) {
        normalGroup = view.findViewById(R.id.normalGroup);
        fullscreenGroup = view.findViewById(R.id.fullscreenGroup);
        changeButton = view.findViewById(R.id.tvChange);
        slidingView = view.findViewById(R.id.normalSlidingView);
        previewContainer = view.findViewById(R.id.video_preview_container);
        String deviceId = null;
        if (this.activity instanceof BaseDeviceActivity) {
            deviceId = ((BaseDeviceActivity) activity).getPlatformName();
        } else if(this.activity instanceof DeviceGuideBaseActivity){
            deviceId = ((DeviceGuideBaseActivity) activity).getPlugin();
        }
        // The viewer comes from DashCamUtils for this device and is added as a child fragment
        // inside the preview container.
        videoPlayer = DashCamUtils.getViewerConfig(activity, deviceId);
        getChildFragmentManager().beginTransaction().add(R.id.video_preview_container, videoPlayer).commit();
        normalControl = view.findViewById(R.id.ptzControlViewNormal);
        fullscreenControl = view.findViewById(R.id.fullScreenLeftRightControl);
        middleDescView = view.findViewById(R.id.middle_desc_tv);
        fullscreenControl.setBgSelector(true);
        // Registers this fragment as the player's VideoPlayerCallback.
        videoPlayer.setVideoPalyerActivity(this);
        // The save button starts disabled, and only requestAngle enables it, once the angle has
        // changed.
        changeButton.setEnabled(false);
    }

    @Override
    public String getResourceText(String s) {
        return null;
    }

    /**
     * The model goes into the arguments bundle, while nextStep is set directly on the instance.
     */
    public static PositionAdjustFragment create(AdjustPositionModel model, NextStepCallback nextStep) {
        Bundle args = new Bundle();
        PositionAdjustFragment fragment = new PositionAdjustFragment();
        args.putParcelable("key_param1", model);
        fragment.setArguments(args);
        fragment.setPositionListener(nextStep);
        return fragment;
    }

    private void setPositionListener(NextStepCallback positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public void onPlayerError() {
        if (videoPlayer instanceof StreamPlayerBase) {
            videoPlayer.onBackPressed();
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public boolean canPlay() {
        return false;
    }

    @Override
    public void setLoading(boolean isVideoLoading) {
        // When isVideoLoading is true, the normal group shows and the slider gets 12 dp left and
        // 13 dp bottom margins. When it is false, the fullscreen group shows and the margins
        // become 46 dp and 68 dp.
        DashCamUtils.setFullScreen(activity, isVideoLoading);

        if (isVideoLoading) {
            normalGroup.setVisibility(View.VISIBLE);
            fullscreenGroup.setVisibility(View.GONE);
        } else {
            normalGroup.setVisibility(View.GONE);
            fullscreenGroup.setVisibility(View.VISIBLE);
        }

        // The margins are changed on the slider's existing layout params and reapplied with
        // setLayoutParams so that the new values take effect.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) slidingView.getLayoutParams();
        if (isVideoLoading) {
            params.leftMargin = DashCamUtils.dpToPx(12.0F);
            params.bottomMargin = DashCamUtils.dpToPx(13.0F);
        } else {
            params.leftMargin = DashCamUtils.dpToPx(46.0F);
            params.bottomMargin = DashCamUtils.dpToPx(68.0F);
        }
        slidingView.setLayoutParams(params);
    }

    private void requestAngle(String motion, String value, Consumer<Boolean> onAdjusted) {
        requester.adjustAngle(motion, value, new PTZRepository.ResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                // targetAngle takes the angle reported after the move, and the save button follows
                // isAngleChanged on every reply.
                targetAngle = ptzAngle.getCurrent_angle();
                changeButton.setEnabled(isAngleChanged());
                String motor_rotate = ptzAngle.getMotor_rotate();
                onAdjusted.accept(motor_rotate.equals("0"));
                // The slider reuses maxAngle and gsensorStatus from loadCurrentAngle, so they are
                // still null here if that load failed.
                slidingView.updateOffset(targetAngle, maxAngle, GSENSOR_ON_VALUE.equals(gsensorStatus));
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure, targetAngle and the button states keep their previous values, and
                // onAdjusted is not called.
                activity.showSnack("调整位置失败");
            }
        });
    }
}
