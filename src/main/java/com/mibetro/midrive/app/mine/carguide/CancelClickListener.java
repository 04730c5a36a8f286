/*
 * Handles the cancel button of the replace dialog: it shows progress and binds the selected car
 * with bind ability 0, using the plugin that matches the current device.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.view.View;

import com.mibetro.midrive.base.service.IPlatformPlugin;

class CancelClickListener implements View.OnClickListener {

    final ReplaceCheckCallback callback;

    CancelClickListener(ReplaceCheckCallback replaceCheckCallback) {
        callback = replaceCheckCallback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.showCircleProgress();
        // Passing 0 rather than the device's bind ability is the only difference from the replace
        // choice.
        callback.fragment.bindVehicle(0,
                (IPlatformPlugin) callback.devicePlugins.get(callback.fragment.activity.getDevice().getPlugin()), callback.fragment.activity.getDevice(), callback.fragment.accountCarId);
    }
}
