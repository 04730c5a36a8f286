package com.mibetro.electricscooter.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ui.activity.bind.BindActivity;
import com.mibetro.electricscooter.ui.activity.bind.GuideBaseActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;

import io.reactivex.functions.Action;

import org.json.JSONObject;

/**
 * Takes a scooter bind code scanned by the host (the JSON of its "data" parameter: action 100, env
 * and content.mac, as QRCodeActivity reads it) and starts the BLE bind for that MAC.
 */
public class QrBindHandler {

    private BaseProjectActivity activity;

    public QrBindHandler(Context context) {
        activity = (BaseProjectActivity) context;
    }

    /**
     * False when the code is no bind code or has no MAC; true once it is handled, by the
     * environment dialog or by starting the bind.
     */
    public boolean handleScanResult(final IPlatformPlugin plugin, String data, Action callback) {
        try {
            JSONObject dataObj = new JSONObject(data);
            final String mac = dataObj.getJSONObject("content").optString("mac", "");
            if (dataObj.optInt("action", -1) != 100 || TextUtils.isEmpty(mac)) {
                return false;
            }
            boolean release = BaseApplication.from(activity).isReleaseBuild();
            if ("user".equals(dataObj.optString("env")) == release) {
                showErrorDialog(activity.getString(release ? R.string.elst_add_device_env_produce : R.string.elst_add_device_env_debug), callback);
                return true;
            }
            AppHelper.checkBluetoothEnvironment(activity, new Action() {
                @Override
                public void run() throws Exception {
                    activity.finish();
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    Intent intent = new Intent(activity, BindActivity.class);
                    intent.putExtra(GuideBaseActivity.EXTRA_PLUGIN, plugin.getPlugin());
                    intent.putExtra(GuideBaseActivity.EXTRA_TYPE, GuideBaseActivity.TYPE_NEW_DEVICE);
                    intent.putExtra(GuideBaseActivity.EXTRA_MAC, mac);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showErrorDialog(String message, final Action retryCallback) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessageText(message);
        dialog.setLeftButton(activity.getString(R.string.goback), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        dialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry(retryCallback);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                retry(retryCallback);
            }
        });
        dialog.show();
    }

    private void retry(Action retryCallback) {
        try {
            retryCallback.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
