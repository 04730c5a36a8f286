package com.mibetro.dashcam.ui.activity.cellularnet.active;

import d.a.x0.a_2;

/**
 * Action passed to requestPermission. It saves the rendered SIM card image.
 */
class IccidSaveAction implements a_2 {
    final IccidFragment fragment;

    IccidSaveAction(IccidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        fragment.saveIccidImage();
    }
}
