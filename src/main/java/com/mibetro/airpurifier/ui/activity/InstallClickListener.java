/*
 * Install action for a downloaded firmware file. A click runs AppHelper.checkBluetoothEnvironment,
 * and its second action passes the file's absolute path to DeviceUpgradeActivity.startPush.
 */
package com.mibetro.airpurifier.ui.activity;

import android.view.View;

import com.mibetro.midrive.base.util.AppHelper;

import io.reactivex.functions.Action;

import java.io.File;

class InstallClickListener implements View.OnClickListener {
    final DeviceUpgradeActivity activity;
    final File file;

    InstallClickListener(DeviceUpgradeActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        // The first action does nothing. checkBluetoothEnvironment decides when each action runs.
        AppHelper.checkBluetoothEnvironment(activity, new Action() {
            @Override
            public void run() throws Exception {
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                activity.startPush(file.getAbsolutePath());
            }
        });
    }
}
