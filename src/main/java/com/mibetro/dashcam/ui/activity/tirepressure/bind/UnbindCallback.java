/*
 * Handles the server's reply to a sub-device delete sent from SubDeviceDetailsFragment. On a true
 * result, it posts false on the list key so the list page reloads without a circle. It then pops
 * the details page, first showing a notice if the local database reports no sub-devices left for
 * the deleted one's offline device id. A false result does nothing, and an error shows a network
 * snack.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

class UnbindCallback implements ResponseListener<Boolean> {
    final SubDeviceDetailsFragment fragment;

    UnbindCallback(SubDeviceDetailsFragment subDeviceDetailsFragment) {
        this.fragment = subDeviceDetailsFragment;
    }

    @Override
    public void onResponse(Boolean result) {
        // Unboxing the Boolean throws on a null result.
        if (result) {
            LiveDataBus.getInstance().with(ConnectedSubDevicesFragment.CALL_SUB_DEVICE_LIST_KEY, Boolean.class).postValue(false);
            DeviceDbService instance = DeviceDbService.getInstance(fragment.activity);
            // Checked in the local database, keyed by the deleted sub-device's offline device id.
            boolean hasSubDevices = instance.hasSubDevices(fragment.subDevice.getOfflineDeviceId());
            if (!hasSubDevices) {
                final MessageDialog  dialog = new MessageDialog(fragment.activity);
                dialog.setMessageText(fragment.getString(R.string.dc_tire_dashcam_unbind_tips));
                // The page is popped only after the user dismisses the notice.
                dialog.setSingleButton(fragment.getString(R.string.know), v -> {
                    fragment.pop();
                });
                dialog.show();
            } else {
                fragment.pop();
            }

        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        fragment.activity.showSnack(fragment.getString(R.string.dc_net_error));
    }
}
