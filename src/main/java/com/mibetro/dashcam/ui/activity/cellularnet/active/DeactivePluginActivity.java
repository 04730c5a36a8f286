/*
 * Shows the SIM plugin bound to a device and lets the user unbind it or open diagnosis. The device
 * id and a JSON brief of the plugin detail come from the intent or from saved state. onCreate
 * checks that the device exists, parses the brief and then builds the views from it. Unbinding
 * asks for confirmation, then calls the unbind service. On success it sets RESULT_OK, posts
 * "auto_refresh" on the LiveDataBus and finishes; on error it shows the message and stays open.
 * Saved state writes the detail back to JSON, so a recreated screen restores it without a network
 * call.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.net.service.SimPluginDebindService;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;

public class DeactivePluginActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_BRIEF = "brief";
    private String deviceId;
    private DeviceDbService deviceManager;
    private DBDevice device;
    private SimPluginDetail pluginDetail;
    private ImageView imageView;
    private TextView nameText;
    private TextView channelText;
    private TextView imeiText;
    private View deactiveView;
    private View diagnosisView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_4g_plugin_about);
        setContentView(R.layout.dc_fragment_4g_deactive);
        deviceManager = DeviceDbService.getInstance(this);
        // Holds the JSON text of the plugin detail, read under EXTRA_BRIEF from whichever source
        // supplied the device id.
        String str;
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            str = savedInstanceState.getString(EXTRA_BRIEF);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            str = getIntent().getStringExtra(EXTRA_BRIEF);
        }
        // The device is assigned inside the condition; an empty id or an unknown device aborts
        // creation with an exception.
        if (TextUtils.isEmpty(deviceId) || null == (device = deviceManager.loadDevice(deviceId))) {
            AppLog.logDebug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        pluginDetail = JSON.parseObject(str, SimPluginDetail.class);
        initViews();
    }

    private void initViews() {
        imageView = findViewById(R.id.iv);
        nameText = findViewById(R.id.name);
        channelText = findViewById(R.id.channel);
        imeiText = findViewById(R.id.imei);
        deactiveView = findViewById(R.id.deactive);
        diagnosisView = findViewById(R.id.diagnosis);

        IPlatformPlugin pluginByDeviceId = DashCamUtils.getPluginByDeviceId(this, deviceId);
        // The plugin identifier "Mai2200HisiDashCam" gets the dr2200 artwork; any other identifier
        // gets the dr1500 artwork.
        if (pluginByDeviceId.getPlugin().equals("Mai2200HisiDashCam")) {
            imageView.setImageResource(R.mipmap.dc_ic_4g_active_plugin_dr2200);
        } else {
            imageView.setImageResource(R.mipmap.dc_ic_4g_active_plugin_dr1500);
        }
        nameText.setText(getString(R.string.dc_4g_plugin_info, DashCamUtils.getPluginByDeviceId(this, deviceId).getPluginName()));
        // The channel number is turned into a string before it is formatted into the label.
        channelText.setText(getString(R.string.dc_4g_plugin_channel, String.valueOf(pluginDetail.getPluginDeviceChannel())));
        // With no IMEI the label is hidden and loses its click handler. With one, a tap copies the
        // bare IMEI, not the formatted label text.
        if (TextUtils.isEmpty(pluginDetail.getImei())) {
            imeiText.setVisibility(View.GONE);
            imeiText.setOnClickListener(null);
        } else {
            imeiText.setText(getString(R.string.dc_4g_plugin_imei, pluginDetail.getImei()));
            imeiText.setOnClickListener(v -> {
                DashCamUtils.copyToClipboard(pluginDetail.getImei());
                showSnackRes(R.string.dc_copy_to_system_board);
            });
        }

        // The button only opens a confirmation dialog: cancel closes it, and confirm starts the
        // unbind request.
        deactiveView.setOnClickListener(v -> {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText(getString(R.string.dc_4g_plugin_deactive));
            dialog.setMessageText(getString(R.string.dc_4g_plugin_deactive_alert));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), dialogView -> requestDeactivate());
            dialog.show();
        });

        diagnosisView.setOnClickListener(v -> {
            Intent intent = new Intent(this, DiagnosisActivity.class);
            // Diagnosis receives the device id under the same key this screen reads it from.
            intent.putExtra(EXTRA_DEVICE_ID, deviceId);
            startActivity(intent);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        // Stored as JSON text so onCreate can parse it the same way whether it came from the
        // intent or from saved state.
        outState.putString(EXTRA_BRIEF, JSON.toJSONString(pluginDetail));
    }

    private void requestDeactivate() {
        // The progress indicator stays up until either callback hides it.
        showCircleProgress();
        new SimPluginDebindService(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                DeactivePluginActivity.this.hideCircleProgress();
                DeactivePluginActivity.this.showSnackRes(R.string.dc_4g_plugin_deactive_success);
                // The result is set before finish so the opener receives RESULT_OK.
                setResult(RESULT_OK);
                // Observers of the "auto_refresh" channel elsewhere in the app learn that the
                // binding changed.
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                finish();
            }

            @Override
            public void onError(int code, String message) {
                DeactivePluginActivity.this.hideCircleProgress();
                // The service message is shown as it is, and the screen stays open so the user can
                // retry.
                showSnack(message);
            }
        }).simPluginDebind(deviceId, pluginDetail.getPluginDeviceId());
    }
}
