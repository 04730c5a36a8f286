/*
 * When run, opens the activity's video picker; ChooserItemListener creates it for the second
 * dialog item.
 */
package com.mibetro.midrive.base.ui;

import io.reactivex.functions.Action;

class PickVideoAction implements Action {
    final ChooserItemListener listener;

    PickVideoAction(ChooserItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {
        listener.activity.pickVideo();
    }
}
