/*
 * Lets the user pick one of three checkbox options for the cigarette-lighter step, then moves on
 * to the next guide screen. If the first option is selected, next goes straight to completeGuide.
 * Otherwise next opens a dialog whose two buttons call setLighterMode with 0 or 1. That method
 * sends one device request, chosen by plugin, and continues to completeGuide on both success and
 * error. completeGuide picks the voice step, the camera-angle check or the completion screen. It
 * decides by plugin, by the fromFlashGuide flag, by device info and by the stream state held in
 * MainLoadPresenterImpl.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SetPowerOffDelayRequest;
import com.mibetro.dashcam.request2.SetParkingEnterTimeRequest;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class DeviceGuideCigaretteLighterActivity extends DeviceGuideBaseActivity implements View.OnClickListener {
    /**
     * Used both as the intent extra name and as the saved-state key. A value of 1 means the
     * light-flashing screen opened this one.
     */
    public static final String EXTRA_IS_FORM_FLASH_GUIDE = "isFormFlashGuide";

    private ImageView checkIcon1;
    private View checkboxContainer1;
    private ImageView checkIcon2;
    private View checkboxContainer2;
    private ImageView checkIcon3;
    private View checkboxContainer3;
    private View nextButton;

    private MessageDialog dialog;
    /**
     * Holds 1 when opened from the light-flashing screen, or -1 when the intent lacks the extra.
     * When restored from a Bundle without the key it reads as 0.
     */
    private int fromFlashGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, so the flag survives recreation; onSaveInstanceState
        // writes it back.
        if (savedInstanceState != null) {
            fromFlashGuide = savedInstanceState.getInt(EXTRA_IS_FORM_FLASH_GUIDE);
        } else {
            fromFlashGuide = getIntent().getIntExtra(EXTRA_IS_FORM_FLASH_GUIDE, -1);
        }
        setContentView(R.layout.dc_activity_70mai_device_guide_cigarette_lighter);
        setTitle(R.string.dc_70mai_device_guide_car_cigarett_title);
        initViews();

    }

    private void initViews() {
        checkboxContainer1 = findViewById(R.id.checkbox_container1);
        checkIcon1 = findViewById(R.id.checkbox1);
        checkboxContainer1.setOnClickListener(this);
        checkboxContainer2 = findViewById(R.id.checkbox_container2);
        checkIcon2 = findViewById(R.id.checkbox2);
        checkboxContainer2.setOnClickListener(this);
        checkboxContainer3 = findViewById(R.id.checkbox_container3);
        checkIcon3 = findViewById(R.id.checkbox3);
        checkboxContainer3.setOnClickListener(this);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        // The first option starts selected, so next is usable before the user touches anything.
        checkboxContainer1.setSelected(true);
        checkIcon1.setImageResource(R.mipmap.dc_ic_checked);
    }

    @Override
    public void onClick(View v) {
        // Toggling first lets each checkbox branch read the new state. Tapping an already checked
        // box clears it, leaving no option selected.
        v.setSelected(!v.isSelected());
        if (v.getId() == R.id.checkbox_container1) {
            checkIcon1.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            checkIcon2.setImageResource(R.mipmap.dc_ic_uncheck);
            checkIcon3.setImageResource(R.mipmap.dc_ic_uncheck);
            // Clearing the other two boxes keeps at most one option selected at a time.
            checkboxContainer2.setSelected(false);
            checkboxContainer3.setSelected(false);
        } else if (v.getId() == R.id.checkbox_container2) {
            checkIcon1.setImageResource(R.mipmap.dc_ic_uncheck);
            checkIcon2.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            checkIcon3.setImageResource(R.mipmap.dc_ic_uncheck);
            checkboxContainer1.setSelected(false);
            checkboxContainer3.setSelected(false);
        } else if (v.getId() == R.id.checkbox_container3) {
            checkIcon1.setImageResource(R.mipmap.dc_ic_uncheck);
            checkIcon2.setImageResource(R.mipmap.dc_ic_uncheck);
            checkIcon3.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            checkboxContainer1.setSelected(false);
            checkboxContainer2.setSelected(false);
        } else {
            // The throttle applies only to the next button, so rapid taps cannot open the dialog
            // or start the next screen twice.
            if (ClickThrottle.isFastClick()) {
                return;
            }

            if (!checkboxContainer1.isSelected()) {
                // Prevents a second dialog from stacking on one that is still open.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new MessageDialog(DeviceGuideCigaretteLighterActivity.this);
                dialog.setMessageText(getString(R.string.dc_cigarett_ligher_dailog));
                dialog.setLeftButton(getString(R.string.dc_not_open), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLighterMode(0);
                    }
                });
                dialog.setRightButton(getString(R.string.dc_open), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLighterMode(1);
                    }
                });
                dialog.show();
            } else {
                completeGuide();
            }
        }
        // Next stays enabled only while some option is selected. For example, unchecking the only
        // checked box disables it. This line is skipped when the next-button branch returns early.
        nextButton.setEnabled(checkboxContainer1.isSelected()||checkboxContainer2.isSelected()||checkboxContainer3.isSelected());
    }

    /**
     * A step of 1 sends "20MIN"; any other value sends "OFF" for MAIDashCam1s or "0" for the other
     * plugins. The progress indicator stays up until a callback arrives, and both callbacks
     * continue the guide, so a failed request does not stop it.
     */
    private void setLighterMode(final int step) {
        showCircleProgress();
        if ("MAIDashCam1s".equals(getPlugin())) {
            new SetPowerOffDelayRequest(this, new ResponseListener<Boolean>() {

                @Override
                public void onResponse(Boolean object) {
                    hideCircleProgress();
                    completeGuide();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideCircleProgress();
                    completeGuide();
                }
            }).send(step != 1 ? "OFF" : "20MIN");
        } else {
            new SetParkingEnterTimeRequest(this, new ResponseListener<Boolean>() {

                @Override
                public void onResponse(Boolean object) {
                    hideCircleProgress();
                    completeGuide();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideCircleProgress();
                    completeGuide();
                }
            }).send(step != 1 ? "0" : "20MIN");
        }

    }

    private void completeGuide() {
        // For MAIDashCam1s the camera-angle check needs a non-empty stream URL and a video record
        // mode. Without them a snack explains the skip and the completion screen opens.
        if ("MAIDashCam1s".equals(getPlugin())) {
            if (fromFlashGuide == 1) {
                // The voice step is offered only when this screen was reached from the flash
                // screen and the device reports a speech-sensitivity value.
                if (getDeviceInfo() != null && !TextUtils.isEmpty(getDeviceInfo().getApkGetSpeechSens())) {
                    startActivity(createIntent(DeviceGuideVoiceActivity.class));
                } else if (!TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
                    startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
                } else {
                    showSnack(getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                    startActivity(createIntent(DeviceGuideComplete.class));
                }
            } else {
                if (!TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
                    startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
                } else {
                    showSnack(getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                    startActivity(createIntent(DeviceGuideComplete.class));
                }
            }
        } else {
            // Other plugins go to the camera-angle check without checking the stream state, unless
            // the voice step applies first.
            if (fromFlashGuide == 1) {
                if (getDeviceInfo() != null && !TextUtils.isEmpty(getDeviceInfo().getApkGetSpeechSens())) {
                    startActivity(createIntent(DeviceGuideVoiceActivity.class));
                } else {
                    startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
                }
            } else {
                startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it is not left attached to a destroyed
        // activity.
        Dialog shownDialog = this.dialog;
        if (shownDialog != null && shownDialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_IS_FORM_FLASH_GUIDE, fromFlashGuide);
    }
}
