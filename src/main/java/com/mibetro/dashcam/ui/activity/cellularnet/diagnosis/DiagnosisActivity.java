/*
 * Hosts the cellular-network diagnosis flow for one device. onCreate takes the device id from
 * saved state or the launching intent, loads the matching DBDevice and fails fast if none exists,
 * then shows DiagnosisStartFragment. Fragments call back into it for the device, the plugin name,
 * exit handling, dialling, copying the ICCID and reporting status. setDiagnosisInfo fills cardId,
 * iccid and simInfo; until it runs, copyIccid does nothing and reportDevice passes nulls.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.message.Payload;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;

public class DiagnosisActivity extends BaseActivity {


    /**
     * Key for both the intent extra and the saved-state entry; openActivePlugin passes the id on
     * under the same literal key.
     */
    public final static String DEVICE_ID_KEY = "deviceId";

    private DBDevice device;
    private DeviceDbService deviceManager;
    private String pluginName;
    private String deviceId;
    /**
     * Set once in onCreate from whether the device has sub-devices, and decides whether
     * showExitAlert warns before closing.
     */
    private boolean tirePressureAlert = false;
    /**
     * These three stay null until setDiagnosisInfo runs.
     */
    private String cardId;
    private String iccid;
    private String simInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_diagnosis_title);
        deviceManager = DeviceDbService.getInstance(this);
        // Saved state wins over the intent, so a recreated activity keeps the same device.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(DEVICE_ID_KEY);
        } else {
            deviceId = getIntent().getStringExtra(DEVICE_ID_KEY);
        }

        // The assignment inside the condition only runs for a non-empty id. An empty id, or one
        // with no stored device, throws here, so later methods can rely on device being non-null.
        if (TextUtils.isEmpty(deviceId)
                || ((device = deviceManager.loadDevice(deviceId)) == null)) {
            String msg = deviceId + " is not an available device!";
            AppLog.logDebug(msg);
            throw new IllegalArgumentException(msg);
        }
        tirePressureAlert = deviceManager.hasSubDevices(deviceId);

        loadRootFragment(R.id.base_content, new DiagnosisStartFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DEVICE_ID_KEY, deviceId);
    }

    /**
     * With sub-devices present, the user must acknowledge a warning dialog before the activity
     * closes; otherwise it closes at once.
     */
    public void showExitAlert() {
        if (hasTirePressureAlert()) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText(getString(R.string.dc_diagnosis_major_alert_title));
            dialog.setMessageText(getString(R.string.dc_diagnosis_tirePressure_alert));
            dialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    public void callCustomerService() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.dc_diagnosis_customer_service, "400-555-0100"));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.dc_diagnosis_call), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:4005550100"));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * The trimmed value goes on the clipboard and a snackbar confirms it.
     */
    public void copyIccid() {
        if (!TextUtils.isEmpty(iccid)) {
            ClipboardManager c = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            c.setPrimaryClip(ClipData.newPlainText(null, iccid.trim()));
            showSnackRes(R.string.dc_diagnosis_iccid_copied);
        }
    }

    /**
     * Stores firmwareVersion as cardId, model as iccid and vendor as simInfo.
     */
    public void setDiagnosisInfo(Payload.Body.Info info) {
        this.cardId = info.firmwareVersion;
        this.iccid = info.model;
        this.simInfo = info.vendor;
    }

    public DBDevice getDevice() {
        return device;
    }

    /**
     * The plugin name is cached after the first lookup. Because the check uses isEmpty, a null or
     * empty result is looked up again on the next call.
     */
    public String getPluginName() {
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    public String getDeviceTypeName() {
        return DashCamUtils.getPluginName(this, getPluginName());
    }

    /**
     * Finishes this activity after opening the activation screen, so Back does not return here.
     */
    public void openActivePlugin() {
        Intent intent = new Intent(this, ActivePluginActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
        finish();
    }

    /**
     * Finds the DashCam implementation by device type and module, converts the stored record with
     * it, and reports it with the cardId and simInfo set earlier.
     */
    public void reportDevice() {
        DashCam dashCam = DashCamManager
                .getInstance(this)
                .findDashCamByType(device.getType(), device.getModule());
        BaseApplication.from(this)
                .onDeviceStatus(dashCam.convertDevice(device), this.cardId, this.simInfo);
    }

    public boolean hasTirePressureAlert() {
        return tirePressureAlert;
    }

    /**
     * The reset callback runs whether or not an ICCID was copied.
     */
    public void copyIccidAndRefresh() {
        copyIccid();
        BaseApplication.from(this).onReset();
    }
}
