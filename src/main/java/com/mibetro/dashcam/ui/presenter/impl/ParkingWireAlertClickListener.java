/*
 * Runs when the user taps the button on the open-wire alert: it shows the circle progress again
 * and has the presenter send the time-lapse value kept by the callback.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

class ParkingWireAlertClickListener implements View.OnClickListener {
    final ParkingWireCallback callback;

    ParkingWireAlertClickListener(ParkingWireCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.presenter.activity.showCircleProgress();
        callback.presenter.saveLapseRecord(callback.value, callback.position);

    }
}
