/*
 * Handles the replace button of the dialog: it shows progress and binds the selected car with the
 * device's own bind ability, using the plugin that matches the device.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.view.View;

import com.mibetro.midrive.base.service.IPlatformPlugin;

class ReplaceClickListener implements View.OnClickListener {

    final ReplaceCheckCallback callback;

    ReplaceClickListener(ReplaceCheckCallback replaceCheckCallback) {
        callback = replaceCheckCallback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.showCircleProgress();
        // Unlike the cancel choice, this passes the device's bind ability through unchanged.
        callback.fragment.bindVehicle(callback.fragment.activity.getDevice().getBindAblity(),
                (IPlatformPlugin) callback.devicePlugins.get(callback.fragment.activity.getDevice().getPlugin()), callback.fragment.activity.getDevice(), callback.fragment.accountCarId);
    }
}
