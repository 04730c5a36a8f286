/*
 * Contract for the device-guide welcome step: set the voice language, give the welcome text, fill
 * device info and start live view.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor;

import com.mibetro.dashcam.model.DBDeviceInfo;

import io.reactivex.Observable;

public interface WelcomePresenter {

    void setLanguage(String language);

    String getWelcomeInfo();

    Observable<Boolean> applyDeviceInfo(DBDeviceInfo deviceInfo);

    void startLiveView();

}
