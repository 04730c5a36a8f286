package com.mibetro.midrive.viewer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hides its controller when the fade-out message that show(timeout) queued comes due.
 */
class VlcHandler extends Handler {
    private final VlcMediaController controller;

    VlcHandler(VlcMediaController controller) {
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == VlcMediaController.MSG_FADE_OUT) {
            controller.hide();
        }
    }
}
