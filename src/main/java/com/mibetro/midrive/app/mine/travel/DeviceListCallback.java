/*
 * Finishes a pull refresh of ChooseDeviceFragment. A response replaces both device lists and
 * rebuilds the first rows, while an error shows the message and keeps the rows already shown. Both
 * paths reset the no-more-data state and end the refresh through the owner's refreshLayout.
 */
package com.mibetro.midrive.app.mine.travel;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.base.service.callback.ResponseListener;

class DeviceListCallback implements ResponseListener<AccountDeviceDataPage> {
    final ChooseDeviceFragment owner;

    DeviceListCallback(ChooseDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(AccountDeviceDataPage pageData) {
        this.owner.setNoMoreData(false);
        this.owner.cardDevices.setData(pageData.getCardeviceserviceCardeviceList());
        this.owner.offlineDevices.setData(pageData.getOfflinedeviceserviceDeviceList());
        this.owner.deviceProvider.reset();
        // The 30 must match ChooseDeviceFragment.PAGE_SIZE. Load-more is re-enabled only when rows
        // exist and more are pending.
        this.owner.deviceProvider.fillDevices(30);
        if (this.owner.deviceProvider.getDeviceCount() > 0) {
            if (this.owner.deviceProvider.hasPendingDevices()) {
                this.owner.setLoadMoreEnabled(true);
            }
        }
        // The adapter is told in both cases, so rows of an earlier list leave with it.
        this.owner.adapter.notifyDataSetChanged();
        this.owner.refreshLayout.finishRefresh();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        ((BaseActivity) this.owner.context).showSnack(errorMsg);
        this.owner.setNoMoreData(false);
        this.owner.refreshLayout.finishRefresh();
    }
}
