/*
 * Actions of the parking-monitor guide step: switch monitoring, check camera state, advance.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor;

public interface ParkingGuidePresenter {
    void enableParkingMonitor();

    void disableParkingMonitor();

    void checkCameraState();

    void navigateNext(int cameraIndex);
}
