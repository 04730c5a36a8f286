/*
 * When run, opens the activity's image picker; ChooserItemListener creates it for the first dialog
 * item.
 */
package com.mibetro.midrive.base.ui;

import io.reactivex.functions.Action;

class PickImageAction implements Action {
    final ChooserItemListener listener;

    PickImageAction(ChooserItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {
        listener.activity.pickImage();
    }
}
