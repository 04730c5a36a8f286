/*
 * On long press, asks the activity for the write-storage permission and passes an Action that
 * opens the save-photo dialog.
 */
package com.mibetro.smartmirror.ui.activity.map;

import android.Manifest;
import android.view.View;

import io.reactivex.functions.Action;

class PermissionLongClickListener implements View.OnLongClickListener {
    final CarLocationActivity activity;

    PermissionLongClickListener(CarLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.requestPermissions(new Action() {

            @Override
            public void run() throws Exception {
                activity.showSavePhotoDialog();
            }
        },null,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns false, so the long click is reported to the view as not consumed.
        return false;
    }
}
