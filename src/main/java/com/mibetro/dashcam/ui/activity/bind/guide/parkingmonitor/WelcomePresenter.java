package com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor;

import com.mibetro.dashcam.model.DBDeviceInfo;

import d.a.b0;

/**
 * Welcome-page operations, implemented separately for Hisi devices and the general protocol.
 */
public interface WelcomePresenter {

    void setLanguage(String language);

    String getWelcomeInfo();

    b0<Boolean> applyDeviceInfo(DBDeviceInfo deviceInfo);

    void startLiveView();

}
