/*
 * First guide step; the back button is hidden and back presses do nothing here. Tapping next
 * starts a chain of asynchronous device requests and opens the second step at once, without
 * waiting for them. The chain runs through callbacks in order. The stream-url result picks the
 * live-view URL. The record status is then read and, if its mode is not accepted, switched.
 * Finally the menu settings supply apkBranchId. Results land in static fields of
 * MainLoadPresenterImpl and GuideBaseActivity rather than in this screen.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.common.DeviceNetwork;
import com.mibetro.dashcam.network.request.GetMenuSettingsTask;
import com.mibetro.dashcam.network.request.GetRecordStatusTask;
import com.mibetro.dashcam.network.request.GetStreamUrlTask;
import com.mibetro.dashcam.network.request.SetRecordModeTask;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.service.callback.ServiceCallback;

public class DeviceGuideFristActivity extends GuideBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_one);
        setTitle(R.string.dc_70mai_device_guide_step_one_title);
        hideBackButton();
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchStreamUrl();
                startActivity(createIntent(DeviceGuideSecondActivity.class));
            }
        });
    }

    public void fetchStreamUrl() {
        // The IP is read once and captured by the callback, so the URL uses the address known when
        // next was tapped.
        final String ip = DeviceNetwork.getDeviceIp(DeviceGuideFristActivity.this);
        final Context context = getApplicationContext();
        new GetStreamUrlTask(context, new ServiceCallback<Integer>() {
            @Override
            public void onSuccess(Integer flag) {
                MainLoadPresenterImpl.streamUrl = "http://" + ip + "/cgi-bin/liveMJPEG";
                if (flag != null) {
                    try {
                        switch (flag) {
                            case 1:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + ip + "/liveRTSP/av1";
                                break;
                            case 2:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + ip + "/liveRTSP/v1";
                                break;
                            case 3:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + ip + "/liveRTSP/av2";
                                break;
                            case 4:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + ip + "/liveRTSP/av4";
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a non-null flag continues the chain; a null flag keeps the MJPEG URL
                    // and stops here.
                    checkRecordStatus(context);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }).execute();
    }

    /**
     * If the reported mode passes isAvailableMode it is stored directly; otherwise the device is
     * asked to change it. A null status ends the chain, while a request error skips straight to
     * loading the menu settings.
     */
    private void checkRecordStatus(final Context context) {
        new GetRecordStatusTask(context, new ServiceCallback<CarDVRecordStatus>() {
            @Override
            public void onSuccess(CarDVRecordStatus carDVRecordStatus) {
                if (carDVRecordStatus != null) {
                    if (MainLoadPresenterImpl.isAvailableMode(carDVRecordStatus.getMode())) {
                        applyRecordMode(carDVRecordStatus);
                    } else {
                        updateRecordMode(context, carDVRecordStatus);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                loadMenuSettings();
            }
        }).execute();
    }

    /**
     * Only a true result rewrites the local status to "VIDEO" and stores it. A false result stores
     * nothing but still loads the menu settings. A request error ends the chain.
     */
    private void updateRecordMode(final Context context, final CarDVRecordStatus carDVRecordStatus) {
        new SetRecordModeTask(context, new ServiceCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    carDVRecordStatus.setMode("VIDEO");
                    applyRecordMode(carDVRecordStatus);
                }
                loadMenuSettings();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }).execute();
    }

    /**
     * A mode of "Videomode" also sets recordModeName to "VIDEO"; other modes leave recordModeName
     * as it was.
     */
    public void applyRecordMode(CarDVRecordStatus carDVRecordStatus) {
        MainLoadPresenterImpl.recordMode = carDVRecordStatus.getMode();
        if (MainLoadPresenterImpl.recordMode.equals("Videomode")) {
            MainLoadPresenterImpl.recordModeName = "VIDEO";
        }

        loadMenuSettings();
    }

    /**
     * apkBranchId is overwritten only when both the settings and their branch id are non-null;
     * otherwise it keeps its previous value, which starts at 0.
     */
    private void loadMenuSettings() {
        new GetMenuSettingsTask(DeviceGuideFristActivity.this, new ServiceCallback<MenuSettings>() {
            @Override
            public void onSuccess(MenuSettings menuSettings) {
                if(menuSettings != null && menuSettings.getApkBranchId() != null){
                    apkBranchId = menuSettings.getApkBranchId();
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }).execute();
    }

    /**
     * The empty body replaces the base back handling, so back does nothing on this step.
     */
    @Override
    public void onBackPressed() {
    }
}
