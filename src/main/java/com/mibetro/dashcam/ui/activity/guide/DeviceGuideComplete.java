/*
 * Final guide step. It saves the device and its info locally, refreshes the device list, then asks
 * the camera to set its first-run flag to "FALSE" and opens the device once the camera answers.
 * The answer never changes the outcome: a true result, a false result and an error all lead to
 * finishGuide, so a failed flag only shows in the log. The activity calls hideBackButton and
 * ignores onBackPressed, so it ends only through completeGuide.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.data.DeviceDatabase;
import com.mibetro.dashcam.interactor.cardv.SetFirstRunFlagTask;
import com.mibetro.dashcam.util.DeviceUtils;
import com.mibetro.midrive.base.service.callback.ApiCallback;
import com.mibetro.midrive.base.utils.LogUtil;

public class DeviceGuideComplete extends GuideBaseActivity {
    private static final String TAG = DeviceGuideComplete.class.getSimpleName();

    private DeviceDatabase guideManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_complete);

        setTitle(R.string.dc_70mai_device_guide_step_complete_title);

        guideManager = DeviceDatabase.getInstance(this);

        hideBackButton();
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeGuide();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    public void completeGuide() {
        showCircleProgress();
        // Local saving runs before the request, so the device stays stored even when the flag call
        // fails.
        guideManager.saveDevice(getDevice());
        guideManager.saveDeviceInfo(getDeviceInfo());
        DeviceUtils.refreshDevices(this);

        final SetFirstRunFlagTask setFirstRunFlagTask = new SetFirstRunFlagTask(getApplicationContext(), new ApiCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                hideCircleProgress();
                if (result) {
                    LogUtil.d(TAG, "ApiApkSetFirstRunFlag success");
                    finishGuide();
                } else {
                    //回调成功，但设置失败
                    LogUtil.d(TAG, "ApiApkSetFirstRunFlag error");
                    finishGuide();
                }
            }

            @Override
            public void onError(final int code, final String message) {
                //状态值回调失败
                hideCircleProgress();
                LogUtil.d(TAG, "ApiApkSetFirstRunFlag error:" + message);
                finishGuide();
            }

        });
        setFirstRunFlagTask.execute("FALSE");
    }

    private void finishGuide() {
        // Opens the same device, from getDevice, that completeGuide saved.
        DeviceUtils.openDevice(this, getDevice().getDeviceId());
        exitGuide(false);
    }

}
