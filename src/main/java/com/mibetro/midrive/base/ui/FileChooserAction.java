/*
 * When run, calls startChooserFromParams on the listener's activity with the stored chooser
 * parameters; ChooserItemListener runs it behind the storage permission.
 */
package com.mibetro.midrive.base.ui;

import io.reactivex.functions.Action;

class FileChooserAction implements Action {
    final ChooserItemListener listener;

    FileChooserAction(ChooserItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {
        listener.activity.startChooserFromParams(listener.params);
    }
}
