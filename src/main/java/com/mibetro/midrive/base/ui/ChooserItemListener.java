/*
 * Turns the choice made in the upload dialog into a launch. Position 0 opens the image picker, 1
 * the video picker and 2 the page's own chooser intent, each through the activity's
 * runWithPermissions with the storage permission. It keeps the activity and the chooser
 * parameters, which the action objects read back through their listener field; any other position
 * does nothing.
 */
package com.mibetro.midrive.base.ui;

import android.Manifest;
import android.webkit.WebChromeClient;

import com.mibetro.midrive.base.ui.view.SelectListDialog;

class ChooserItemListener implements SelectListDialog.OnItemSelectedListener {
    final BaseWebViewActivity activity;
    final WebChromeClient.FileChooserParams params;

    ChooserItemListener(BaseWebViewActivity activity, WebChromeClient.FileChooserParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onItemSelected(int position) {
        if (position == 0) {
            activity.runWithPermissions(new PickImageAction(this), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (position == 1) {
            activity.runWithPermissions(new PickVideoAction(this), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (position == 2) {
            activity.runWithPermissions(new FileChooserAction(this), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
