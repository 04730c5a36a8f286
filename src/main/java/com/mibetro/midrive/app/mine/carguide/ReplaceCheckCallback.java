/*
 * Receives the server's list of devices already bound with the chosen bind type and decides
 * whether to bind straight away or ask first. When either the car-device list or the
 * offline-device list is non-empty, it shows a dialog. The dialog's replace button binds with the
 * device's bind ability, and its cancel button binds with ability 0. Otherwise it binds with the
 * bind ability directly. It keeps the fragment and plugin map for those listeners and reads the
 * selection from the fragment only when it acts.
 */
package com.mibetro.midrive.app.mine.carguide;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.Map;

class ReplaceCheckCallback implements ResponseListener<AccountDeviceDataPage> {

    /**
     * Raw map keyed by the device's plugin value. Values are cast to IPlatformPlugin at each use.
     */
    final Map devicePlugins;
    final FragmentVehicleSelector fragment;

    ReplaceCheckCallback(FragmentVehicleSelector fragmentVehicleSelector, Map map) {
        fragment = fragmentVehicleSelector;
        devicePlugins = map;
    }

    @Override
    public void onResponse(AccountDeviceDataPage response) {
        if (response != null && ((response.getCardeviceserviceCardeviceList() != null &&
                response.getCardeviceserviceCardeviceList().size() > 0) ||
                (response.getOfflinedeviceserviceDeviceList() != null
                        && response.getOfflinedeviceserviceDeviceList().size() > 0))) {
            // Progress is hidden while the dialog waits. Either button shows it again before
            // binding.
            fragment.hideCircleProgress();
            MessageDialog messageDialog = new MessageDialog(fragment.getContext());
            messageDialog.setMessageText(fragment.getString(R.string.vehicle_selector_bind_replace));
            messageDialog.setRightButton(fragment.getString(R.string.replace), new ReplaceClickListener(this));
            messageDialog.setLeftButton(fragment.getString(R.string.cancel), new CancelClickListener(this));
            messageDialog.show();
        } else {
            fragment.bindVehicle(fragment.activity.getDevice().getBindAblity(),
                    (IPlatformPlugin) devicePlugins.get(fragment.activity.getDevice().getPlugin()), fragment.activity.getDevice(), fragment.accountCarId);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        fragment.hideCircleProgress();
        fragment.activity.showSnack(errorMsg);
    }
}
