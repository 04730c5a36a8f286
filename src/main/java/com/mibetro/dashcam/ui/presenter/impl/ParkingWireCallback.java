/*
 * Handles the parking-wire reply for a time-lapse change: it hides the presenter's progress and
 * shows a dialog whose text depends on whether the wire reports open. It keeps the presenter, the
 * value and the row position so the dialog's button can finish the save later.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

class ParkingWireCallback implements ResponseListener<Boolean> {
    final HisiSettingPresenter presenter;
    final String value;
    final int position;

    ParkingWireCallback(HisiSettingPresenter presenter, String value, int position) {
        this.presenter = presenter;
        this.value = value;
        this.position = position;
    }

    @Override
    public void onResponse(Boolean open) {
        presenter.activity.hideCircleProgress();
        MessageDialog messageDialog = new MessageDialog(presenter.activity);
        // Only the open case attaches ParkingWireAlertClickListener, so only there can a tap send
        // the value. The closed case passes no listener, and no request is sent.
        if (open) {
            messageDialog.setMessageText((CharSequence) presenter.activity.getString(R.string.dc_parking_wire_open_alert));
            messageDialog.setRightButton(
                    presenter.activity.getString(R.string.know),
                    new ParkingWireAlertClickListener(this)
            );
        } else {
            messageDialog.setMessageText((CharSequence) presenter.activity.getString(R.string.dc_parking_wire_close_alert));
            messageDialog.setRightButton(
                    presenter.activity.getString(R.string.know),
                    null
            );
        }
        messageDialog.show();
    }

    @Override
    public void onError(int code, String msg) {
        presenter.activity.hideCircleProgress();
        presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
    }
}
