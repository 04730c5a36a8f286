/*
 * Shows the latest firmware package recorded for the current device and pushes it to the camera.
 * onCreate loads the stored OTA info from DeviceDbService and resolves the local file that
 * CloudDownloadTask keeps for the package URL. It then picks one of four push presenters by model
 * kind and registers that presenter as a lifecycle observer. The push button first asks the
 * presenter for a readiness check; a true result opens a confirmation dialog, and confirming calls
 * the presenter's start. The direct-push flag, read from the intent or the saved state, also sets
 * static keys on MainActivity and adds cleanup steps on back.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.ui.adapter.OtaDetailAdapter;
import com.mibetro.dashcam.ui.contract.BindableObserver;
import com.mibetro.dashcam.ui.presenter.impl.HisiOta2PushPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.HisiOtaPushPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.NewOtaPushPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.OtaPushPresenterImpl;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FWUpgradeActivity extends BaseDeviceActivity {

    /**
     * Key used both for the intent extra and for the saved instance state.
     */
    public static final String EXTRA_DIRECT_PUSH = "direct_push";

    private TextView lastVersionText;
    private TextView lastVersionDateText;
    private TextView lastVersionSizeText;
    private RecyclerView otaDetailList;
    private View pushButton;
    private ImageView deviceIcon;

    private boolean directPush;
    private BindableObserver pushPresenter;
    private SimpleDateFormat dateFormat;
    private DBDeviceOtaInfo otaInfo;
    private CloudDownloadTask fileDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_fw_upgrade);
        setTitle(R.string.dc_device_ota);
        if (savedInstanceState != null) {
            directPush = savedInstanceState.getBoolean(EXTRA_DIRECT_PUSH);
        } else {
            directPush = getIntent().getBooleanExtra(EXTRA_DIRECT_PUSH, false);
        }
        // In direct-push mode exactly one of MainActivity's static keys is set. BLE-capable
        // cameras get the device's Wi-Fi public key with connectKey cleared; other cameras get the
        // connect key with wifiPublicKey cleared.
        if (directPush) {
            if (getDashCam().supportBLE()) {
                MainActivity.connectKey = null;
                MainActivity.wifiPublicKey = getDevice().getWifiPublicKey();
            } else {
                MainActivity.connectKey = getDevice().getConnectKey();
                MainActivity.wifiPublicKey = null;
            }
        }
        // The date pattern comes from a string resource and uses the default locale.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        // Every later step reads otaInfo, so an OTA record must already exist for this device id.
        otaInfo = DeviceDbService.getInstance(this).loadDeviceOtaInfo(getDeviceID());
        fileDownloader = new CloudDownloadTask(this, DashCamUtils.getOtaDirName(), 5);
        File file = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        // Model kind 0, 1 and 2 each map to their own presenter, and any other value falls through
        // to HisiOta2PushPresenterImpl. Kind 0 receives only the file; the others also receive the
        // MD5, and the two Hisi presenters receive the version as well.
        if (DashCamUtils.getModelKind(getPlatformName()) == 0) {
            pushPresenter = new OtaPushPresenterImpl(this, file);
        } else if (1 == DashCamUtils.getModelKind(getPlatformName())) {
            pushPresenter = new NewOtaPushPresenterImpl(this, file, otaInfo.getFileMd5());
        } else if (2 == DashCamUtils.getModelKind(getPlatformName())) {
            pushPresenter = new HisiOtaPushPresenterImpl(this, file, otaInfo.getFileMd5(), otaInfo.getVersion());
        } else {
            pushPresenter = new HisiOta2PushPresenterImpl(this, file, otaInfo.getFileMd5(), otaInfo.getVersion());
        }
        // Registering the presenter as an observer ties it to this activity's lifecycle events.
        getLifecycle().addObserver(pushPresenter);
        initViews();
        bindData();
    }

    private void initViews() {
        lastVersionText = (TextView) findViewById(R.id.last_version);
        lastVersionDateText = (TextView) findViewById(R.id.last_version_date);
        lastVersionSizeText = (TextView) findViewById(R.id.last_version_size);
        otaDetailList = (RecyclerView) findViewById(R.id.ota_detail_list);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        pushButton = findViewById(R.id.push);
        otaDetailList.setLayoutManager(new LinearLayoutManager(FWUpgradeActivity.this));
        otaDetailList.setItemAnimator(new DefaultItemAnimator());
        otaDetailList.setHasFixedSize(true);
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap binds a new callback. A true result opens the confirmation dialog, and
                // a false result shows a toast instead.
                pushPresenter.bindSuccessCallback(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (b) {
                            showPushConfirmDialog();
                        } else {
                            Toast.makeText(FWUpgradeActivity.this, R.string.tip_check_ota_push_dr0011, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void showPushConfirmDialog() {
        // The file is resolved again on each tap. If it is null or does not exist yet, no dialog
        // appears and the tap does nothing.
        File file = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            MessageDialog messageDialog = new MessageDialog(FWUpgradeActivity.this);
            messageDialog.setMessageText(getString(R.string.dc_device_ota_push_alert));
            // The cast picks the View.OnClickListener overload for the null listener, so cancel
            // only dismisses the dialog.
            messageDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
            messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushPresenter.start();
                }
            });
            messageDialog.show();
        }
    }

    public void setScreenKeepOn(boolean trueOrFalse) {
        // Keep-screen-on on the device icon holds the screen on while that view is shown in the
        // window.
        deviceIcon.setKeepScreenOn(trueOrFalse);
    }

    public void bindData() {
        deviceIcon.setImageResource(getDashCam().getPluginIllustration());
        lastVersionText.setText(getString(R.string.version_new, otaInfo.getVersion()));
        // The date and size views are null-checked. A missing release time shows today's date, and
        // a missing size is formatted as zero bytes.
        if (lastVersionDateText != null) {
            if (otaInfo.getReleaseTime() != null) {
                lastVersionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
            } else {
                lastVersionDateText.setText(dateFormat.format(new Date()));
            }
        }
        if (lastVersionSizeText != null) {
            if (otaInfo.getFileSize() != null) {
                lastVersionSizeText.setText(FileUtil.formatFileSize(otaInfo.getFileSize(), "B", 1));
            } else {
                lastVersionSizeText.setText(FileUtil.formatFileSize(0L, "B", 1));
            }
        }
        otaDetailList.setAdapter(new OtaDetailAdapter(this, otaInfo, null));
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Runs after the normal back handling. A direct push also releases the process network
        // binding, rechecks the current Wi-Fi, and calls finishActivities with
        // DeviceUpgradeActivity's class name.
        if (this.directPush) {
            NetworkUtils.unbindProcessNetwork(this);
            DashCamUtils.checkCurrentWifi(this);
            BaseProjectActivity.finishActivities(this, true, DeviceUpgradeActivity.class.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the flag so a recreated instance repeats the same key setup in onCreate.
        outState.putBoolean(EXTRA_DIRECT_PUSH, directPush);
    }
}
