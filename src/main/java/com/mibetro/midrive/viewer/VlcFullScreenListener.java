package com.mibetro.midrive.viewer;

import android.view.View;

/**
 * Hands a click on the controller's full-screen button to the listener set with
 * setFullScreenListener.
 */
class VlcFullScreenListener implements View.OnClickListener {
    private final VlcMediaController controller;

    VlcFullScreenListener(VlcMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.fullScreenListener != null) {
            controller.fullScreenListener.onClick(v);
        }
    }
}
