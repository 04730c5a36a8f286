/*
 * Wraps saveIccidImage as an RxJava Action so it can run once the permission request succeeds.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import io.reactivex.functions.Action;

class IccidSaveAction implements Action {
    final IccidFragment fragment;

    IccidSaveAction(IccidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        fragment.saveIccidImage();
    }
}
