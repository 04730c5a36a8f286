/*
 * Handles the account device page response for FeedbackDevicesFragment. It writes the car-device
 * and offline-device lists into the fragment's two pipelines, rebuilds deviceListManager from them
 * with fillDevices(30), enables load-more when hasPendingDevices reports true, and then refreshes
 * the adapter.
 */
package com.mibetro.midrive.app.mine.feedback;

import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.base.service.callback.ResponseListener;

class AccountDeviceCallback implements ResponseListener<AccountDeviceDataPage> {
    final FeedbackDevicesFragment fragment;

    AccountDeviceCallback(FeedbackDevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(AccountDeviceDataPage result) {
        fragment.hideCircleProgress();
        fragment.cardDevicePipeline.setData(result.getCardeviceserviceCardeviceList());
        fragment.offlineDevicePipeline.setData(result.getOfflinedeviceserviceDeviceList());
        fragment.deviceListManager.reset();
        fragment.deviceListManager.fillDevices(30);
        if (fragment.deviceListManager.getDeviceCount() > 0) {
            if (fragment.deviceListManager.hasPendingDevices()) fragment.setLoadMoreEnabled(true);
        }
        fragment.recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int code, String error) {
        fragment.hideCircleProgress();
        // Rows already shown are kept on error. Only an empty list tries loadDevices, and that
        // fallback is shown with load-more off. The error text appears when the fallback also
        // yields nothing or when rows already existed.
        if (fragment.deviceListManager.getDeviceCount() == 0) {
            fragment.deviceListManager.loadDevices();
            if (fragment.deviceListManager.getDeviceCount() > 0) {
                fragment.recyclerAdapter.notifyDataSetChanged();
                fragment.setLoadMoreEnabled(false);
            } else {
                fragment.activity.showSnack(error);
            }
        } else {
            fragment.activity.showSnack(error);
        }
    }
}
