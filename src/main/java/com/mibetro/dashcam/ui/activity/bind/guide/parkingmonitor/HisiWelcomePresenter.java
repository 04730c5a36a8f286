/*
 * Welcome-step presenter for Hisi devices, built on the request2 classes. setLanguage sends the
 * voice language, and on a true reply syncMenuSettings re-reads the menu, saves the language and
 * parking fields and completes the guide. applyDeviceInfo runs two cold Observables in order on
 * the same DBDeviceInfo: device attributes first, then the menu. The menu stage saves the combined
 * result to the device database.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request2.GetMenu;
import com.mibetro.dashcam.request2.HisiDeviceAttrTask;
import com.mibetro.dashcam.request2.SetVoiceLanguageRequest;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HisiWelcomePresenter implements WelcomePresenter {

    private DeviceGuideWelcomeActivity activity;

    public HisiWelcomePresenter(DeviceGuideWelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Maps Hisi menu fields onto the general device-info names: default language, voice-control
     * flag, supported-language list and the parking on flag. Success is shown even when the menu
     * body is null. An error completes the guide without a message.
     */
    private void syncMenuSettings() {
        new GetMenu(activity, new ResponseListener<HisiMenu>() {
            @Override
            public void onResponse(HisiMenu hisiMenu) {
                activity.hideCircleProgress();
                if (hisiMenu != null) {
                    DBDeviceInfo deviceInfo = activity.getDeviceInfo();
                    if (deviceInfo != null) {
                        deviceInfo.setApkLanguage(hisiMenu.getLanguage_default());
                        deviceInfo.setApkGetSpeechSens(hisiMenu.getVoicecontrolenable());
                        deviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(hisiMenu.getLanguage_support()));
                        deviceInfo.setApkParkMonitor(hisiMenu.getParking_on());
                    }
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

    @Override
    public void setLanguage(String language) {
        activity.showCircleProgress();
        // A true reply moves on to syncMenuSettings, which hides the progress. The error path
        // hides it itself.
        new SetVoiceLanguageRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean)
                    syncMenuSettings();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.modify_fail));
                activity.completeGuide();
            }
        }).sendValue(language);
    }

    @Override
    public String getWelcomeInfo() {
        return activity.getString(R.string.dc_70mai_device_guide_welcome_info);
    }

    /**
     * Emits one value and then completes: true on any response and false on error. The raw menu is
     * handed to the activity as a JSON string before the null check. Unlike the general presenter,
     * this stage saves deviceInfo to the database itself.
     */
    private Observable<Boolean> applyMenuSettings(DBDeviceInfo deviceInfo) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                new GetMenu(activity, new ResponseListener<HisiMenu>() {
                    @Override
                    public void onResponse(HisiMenu hisiMenu) {

                        activity.setHisiMenu(JSON.toJSONString(hisiMenu));

                        if (hisiMenu != null) {
                            // Screen auto-sleep time is stored as LCD power and collision level as
                            // G-sensor. Park monitoring gets the parking threshold, not the
                            // parking on flag that syncMenuSettings uses.
                            deviceInfo.setLCDPower(hisiMenu.getScreenautosleep_time());
                            deviceInfo.setApkPwrOnWifi(hisiMenu.getWifibootenable());
                            deviceInfo.setGSensor(hisiMenu.getCollision_level());
                            deviceInfo.setApkParkMonitor(hisiMenu.getParking_threshold());
                            deviceInfo.setApkGetSpeechSens(hisiMenu.getVoicecontrolenable());
                            deviceInfo.setApkLanguage(hisiMenu.getLanguage_default());
                            deviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(hisiMenu.getLanguage_support()));

                            // Saving here also persists the firmware version and timestamp that
                            // applyDeviceAttr wrote earlier in the chain.
                            DeviceDbService.getInstance(activity).saveDeviceInfo(deviceInfo);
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

    /**
     * Cold Observable for one device-attribute request. It emits true on any response and false on
     * error, then completes. It only changes the passed object and does not save it.
     */
    private Observable<Boolean> applyDeviceAttr(DBDeviceInfo deviceInfo) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                new HisiDeviceAttrTask(activity, new ResponseListener<HisiDeviceAttr>() {
                    @Override
                    public void onResponse(HisiDeviceAttr hisiDeviceAttr) {
                        if (hisiDeviceAttr != null) {
                            // A blank software version leaves the stored firmware version as it
                            // was.
                            if (!TextUtils.isEmpty(hisiDeviceAttr.getSoftversion())) {
                                deviceInfo.setFWversion(hisiDeviceAttr.getSoftversion());
                            }

                            if (!TextUtils.isEmpty(hisiDeviceAttr.getDevts())) {
                                // The device timestamp must be fourteen digits: year, month, day,
                                // hour, minute and second. It is read in the phone's default time
                                // zone and stored as epoch milliseconds. A string that fails to
                                // parse is logged, and the old timestamp is kept.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date parse = null;
                                try {
                                    parse = simpleDateFormat.parse(hisiDeviceAttr.getDevts());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (parse != null)
                                    deviceInfo.setTimestamp(parse.getTime());
                            }
                        }

                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }).requestDeviceAttr();
            }
        });
    }

    @Override
    public Observable<Boolean> applyDeviceInfo(DBDeviceInfo deviceInfo) {
        // The Boolean from the attribute stage is ignored, so the menu stage runs even after an
        // attribute error, and the chain emits only the menu stage's result. The order matters
        // because the menu stage performs the save that stores both stages' fields.
        return applyDeviceAttr(deviceInfo).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean integer) throws Exception {
                return applyMenuSettings(deviceInfo);
            }
        });
    }

    @Override
    public void startLiveView() {
    }

}
