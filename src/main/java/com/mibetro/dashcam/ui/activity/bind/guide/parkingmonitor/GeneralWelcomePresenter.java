/*
 * Welcome-step presenter that talks to the dashcam through the general request classes.
 * setLanguage shows progress and sends the voice language. On success, syncMenuSettings re-reads
 * the menu, saves it to the device database and completes the guide; every callback path ends in
 * completeGuide. applyDeviceInfo wraps one menu read in an Observable that fills a caller-owned
 * DBDeviceInfo without saving it. startLiveView picks a stream URL from the reported RTSP channel,
 * then reads the record status and switches the camera to video mode if needed, keeping results in
 * static fields of MainLoadPresenterImpl.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.request.CarDVRecordStatusRequest;
import com.mibetro.dashcam.request.MenuSettingsRequest;
import com.mibetro.dashcam.request.SetVideoModeRequest;
import com.mibetro.dashcam.request.RtspChannelRequest;
import com.mibetro.dashcam.request.SetVoiceLanguageRequest;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class GeneralWelcomePresenter implements WelcomePresenter {

    /**
     * Supplies the context, progress UI, device info and guide completion to every request.
     */
    private DeviceGuideWelcomeActivity activity;

    public GeneralWelcomePresenter(DeviceGuideWelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the language, language list, speech sensitivity and park-monitor fields into the
     * activity's device info and saves it. A null body still reports success and completes the
     * guide. An error completes the guide silently, without a message.
     */
    private void syncMenuSettings() {
        new MenuSettingsRequest(activity, new ResponseListener<MenuSettings>() {
            @Override
            public void onResponse(MenuSettings menuSettings) {
                activity.hideCircleProgress();
                if (menuSettings != null) {
                    DBDeviceInfo deviceInfo = activity.getDeviceInfo();
                    deviceInfo.setApkLanguage(menuSettings.getApkLanguage());
                    deviceInfo.setApkGetSpeechSens(menuSettings.getApkGetSpeechSens());
                    // joinWithDash flattens the language list into one string before storage.
                    deviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(menuSettings.getApkLanguageList()));
                    deviceInfo.setApkParkMonitor(menuSettings.getParkMonitoring());
                    DeviceDbService.getInstance(activity).saveDeviceInfo(deviceInfo);
                }
                activity.showSnack(activity.getString(R.string.modify_success));
                activity.completeGuide();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.hideCircleProgress();
                activity.completeGuide();
            }
        }).fetch();
    }

    /**
     * The progress shown here is hidden by whichever callback finishes the flow, either below or
     * inside syncMenuSettings.
     */
    @Override
    public void setLanguage(String language) {
        activity.showCircleProgress();
        new SetVoiceLanguageRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                // syncMenuSettings runs only when the device answers true, and loading is hidden
                // there. Otherwise loading is hidden here.
                if (aBoolean) {
                    syncMenuSettings();
                } else {
                    activity.hideCircleProgress();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                    activity.completeGuide();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.modify_fail));
                activity.completeGuide();
            }
        }).sendRequest(language);
    }

    @Override
    public String getWelcomeInfo() {
        return activity.getString(R.string.dc_70mai_device_guide_welcome_info);
    }

    /**
     * Cold Observable: nothing is sent until subscription, and each subscription sends a new menu
     * request. The callbacks emit exactly one value and then complete: true on any response, even
     * with a null body, and false on error, so they never call onError. Only the passed object is
     * changed; saving it is the caller's job.
     */
    public Observable<Boolean> applyMenuSettings(DBDeviceInfo deviceInfo) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                new MenuSettingsRequest(activity, new ResponseListener<MenuSettings>() {
                    @Override
                    public void onResponse(MenuSettings menuSettings) {
                        if (menuSettings != null) {
                            // Optional string fields are copied only when non-empty, so values
                            // already on deviceInfo survive when the device leaves them blank.
                            if (!TextUtils.isEmpty(menuSettings.getLCDPower()))
                                deviceInfo.setLCDPower(menuSettings.getLCDPower());
                            if (!TextUtils.isEmpty(menuSettings.getGSensor()))
                                deviceInfo.setGSensor(menuSettings.getGSensor());
                            if (!TextUtils.isEmpty(menuSettings.getFWversion()))
                                deviceInfo.setFWversion(menuSettings.getFWversion());
                            // The firmware date is not a string, so it is checked against null
                            // instead.
                            if (menuSettings.getFWversionDate() != null)
                                deviceInfo.setFWversionDate(menuSettings.getFWversionDate());

                            if (!TextUtils.isEmpty(menuSettings.getApkPwrOnWifi())) {
                                deviceInfo.setApkPwrOnWifi(menuSettings.getApkPwrOnWifi());
                            }
                            if (!TextUtils.isEmpty(menuSettings.getApkTFStatus())) {
                                deviceInfo.setApkTFStatus(menuSettings.getApkTFStatus());
                            }
                            if (!TextUtils.isEmpty(menuSettings.getApkEventStorageAvailable())) {
                                deviceInfo.setApkEventStorageAvailable(menuSettings.getApkEventStorageAvailable());
                            }
                            if (!TextUtils.isEmpty(menuSettings.getApkNormalStorageAvailable())) {
                                deviceInfo.setApkNormalStorageAvailable(menuSettings.getApkNormalStorageAvailable());
                            }
                            // These four fields are copied unconditionally and may overwrite
                            // stored values with whatever the device sent, including null.
                            deviceInfo.setApkLanguage(menuSettings.getApkLanguage());
                            deviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(menuSettings.getApkLanguageList()));
                            deviceInfo.setApkGetSpeechSens(menuSettings.getApkGetSpeechSens());
                            deviceInfo.setApkParkMonitor(menuSettings.getParkMonitoring());

                        }

                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }).fetch();
            }
        });
    }

    @Override
    public Observable<Boolean> applyDeviceInfo(DBDeviceInfo deviceInfo) {
        return applyMenuSettings(deviceInfo);
    }

    @Override
    public void startLiveView() {
        // The host is resolved before the request and captured by the callback.
        String host = CameraUrls.getDeviceIp(activity);
        Context applicationContext = activity.getApplicationContext();
        new RtspChannelRequest(applicationContext, new ResponseListener<Integer>() {
            @Override
            public void onResponse(Integer rtspChannel) {
                String rtspUrl = host;
                MainLoadPresenterImpl.streamUrl = "http://" + rtspUrl + "/cgi-bin/liveMJPEG";
                // A null channel keeps the MJPEG URL and skips the record-status check. An error
                // leaves streamUrl unchanged.
                if (rtspChannel != null) {
                    try {
                        switch (rtspChannel) {
                            case 1:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + rtspUrl + "/liveRTSP/av1";
                                break;
                            case 2:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + rtspUrl + "/liveRTSP/v1";
                                break;
                            case 3:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + rtspUrl + "/liveRTSP/av2";
                                break;
                            case 4:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + rtspUrl + "/liveRTSP/av4";
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    applyRecordStatus(applicationContext);
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        }).queryRtspChannel();
    }

    /**
     * Reads the camera's record status. If isVideoMode accepts the mode, it is stored at once;
     * otherwise the camera is first switched to video mode. A null body or an error leaves the
     * static state untouched.
     */
    private void applyRecordStatus(Context context) {
        new CarDVRecordStatusRequest(context, new ResponseListener<CarDVRecordStatus>() {
            @Override
            public void onResponse(CarDVRecordStatus data) {
                if (data != null) {
                    if (MainLoadPresenterImpl.isVideoMode(data.getMode())) {
                        updateLiveMode(data);
                    } else {
                        setRecordMode(context, data);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        }).fetch();
    }

    /**
     * On a true reply, the local status object is marked "VIDEO" so updateLiveMode can store it
     * without a second status read. A false reply or an error changes nothing.
     */
    private void setRecordMode(Context context, CarDVRecordStatus data) {
        new SetVideoModeRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean) {
                    data.setMode("VIDEO");
                    updateLiveMode(data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        }).sendRequest();
    }

    /**
     * Stores the mode in the shared static recordMode. lastRecordMode becomes "VIDEO" only when
     * the mode is exactly "Videomode". The "VIDEO" set by setRecordMode does not match, so on that
     * path lastRecordMode keeps its previous value.
     */
    public void updateLiveMode(CarDVRecordStatus data) {
        MainLoadPresenterImpl.recordMode = data.getMode();
        if (MainLoadPresenterImpl.recordMode.equals("Videomode")) {
            MainLoadPresenterImpl.lastRecordMode = "VIDEO";
        }
    }

}
