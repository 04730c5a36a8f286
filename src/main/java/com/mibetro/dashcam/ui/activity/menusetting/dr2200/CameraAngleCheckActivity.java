/*
 * Hosts the two-step camera angle check in a single fragment container. onCreate sets the layout
 * and title, then looks for a fragment already in the container, which is there after the system
 * recreates the activity, and loads step one only when none is found. Step one calls
 * createStepTwoFragment on this activity, which packs the live stream settings and two instruction
 * strings into a VideoPlayModel. Callers launch the screen through start, which passes a request
 * code and a device id.
 */
package com.mibetro.dashcam.ui.activity.menusetting.dr2200;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiConstants;
import com.mibetro.dashcam.model.VideoPlayModel;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.BaseFragment;

public class CameraAngleCheckActivity extends BaseDeviceActivity {
    private static final String TAG = CameraAngleCheckActivity.class.getSimpleName();
    private Fragment currentFragment;
    public FragmentManager fragmentManager;
    private BaseDeviceActivity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting_dr2200_camera_angle_check);
        this.setTitle(R.string.dc_70mai_setting_device_guide_camera_angle_check_title);
        // Must be set before findCheckFragment, which reads from it.
        fragmentManager = getSupportFragmentManager();
        findCheckFragment();
        addCheckFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findCheckFragment() {
        // Non-null after a restore, because the fragment manager brings back the fragment that was
        // in the container.
        currentFragment = fragmentManager.findFragmentById(R.id.
                device_setting_dr2200_camera_check_fl);
    }

    private void addCheckFragment() {
        // This guard keeps a restored fragment from being replaced by a fresh step one.
        if (currentFragment == null) {
            showFragment(this.createStepOneFragment());
        }
    }

    public void showFragment(BaseFragment fragment) {
        loadRootFragment(R.id.
                        device_setting_dr2200_camera_check_fl,
                fragment);
    }

    public static void start(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, CameraAngleCheckActivity.class);
        // The device id goes in as an extra, and the result comes back to the caller's
        // onActivityResult under requestCode.
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    private BaseFragment createStepOneFragment() {
        return CameraAngleStepOneFragment.newInstance("", "");
    }

    public BaseFragment createStepTwoFragment() {
        return CameraAngleStepTwoFragment.newInstance(new VideoPlayModel(ApiConstants.videoQualityLevel, ApiConstants.LIVE_STREAM_URL,
                this.getString(R.string.dc_angle_check_change_cloudplatform_position_title),
                this.getString(R.string.dc_angle_check_change_cloudplatform_position_content)));
    }

}
