/*
 * Shows battery health figures for one device fetched from a server, and keeps the local
 * database's main-battery online flag and charge level in step with the reply. The device id and
 * plugin come from saved state or the launching intent, and onNewIntent swaps them and reloads.
 * bindViews fills every field with a placeholder, loadBattery requests the data, and updateBattery
 * overwrites only the fields the reply carries. Whenever the stored record is changed, the
 * activity's result is set to RESULT_OK.
 */
package com.mibetro.electricscooter.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.BatteryInfoService;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DeviceBattery;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.ui.view.ELSTDataView;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceBatteryHealthActivity extends BaseActivity {
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_PLUGIN = "plugin";
    /**
     * Saved in onSaveInstanceState, so a recreated screen reloads the same device.
     */
    private String deviceId;
    private String plugin;
    private ELSTDataView scoreView;
    private ELSTDataView mileageView;
    private ELSTDataView powerView;
    private ELSTDataView temperatureView;
    private ELSTDataView timesView;
    private TextView numberView;
    private TextView updateView;
    /**
     * The pattern comes from a string resource, so the date layout follows the app's translations.
     * It is built once in onCreate, before any reply can use it.
     */
    private SimpleDateFormat dateFormat;
    private com.mibetro.electricscooter.manager.DbManager deviceManager;
    private TextView connectTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a recreated screen keeps the values last
        // set, including ones from onNewIntent.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(KEY_DEVICE_ID);
            plugin = savedInstanceState.getString(KEY_PLUGIN);
        } else {
            deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
            plugin = getIntent().getStringExtra(KEY_PLUGIN);
        }
        deviceManager = DbManager.getInstance(this);
        dateFormat = new SimpleDateFormat(getString(R.string.elst_battery_health_time_format), Locale.getDefault());
        setTitle(getString(R.string.elst_battery_health));
        setContentView(R.layout.elst_activity_battery_health);

        bindViews();
        loadBattery();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The views are not reset to placeholders first, so values from the previous load stay
        // until the new reply replaces them.
        deviceId = intent.getStringExtra(KEY_DEVICE_ID);
        plugin = intent.getStringExtra(KEY_PLUGIN);

        loadBattery();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_DEVICE_ID, deviceId);
        outState.putString(KEY_PLUGIN, plugin);
    }


    private void bindViews() {
        scoreView = (ELSTDataView) findViewById(R.id.score);
        scoreView.setUnit(getString(R.string.score));
        scoreView.setTitle(getString(R.string.elst_battery_health));
        // Each placeholder stays until a reply carrying that field arrives while the device is
        // online.
        scoreView.setValue("--", R.color.data_view_value);

        mileageView = (ELSTDataView) findViewById(R.id.mileage);
        mileageView.setUnit(getString(R.string.km_unit));
        mileageView.setTitle(getString(R.string.elst_battery_recharge_mileage_2));
        mileageView.setValue("--", R.color.data_view_value);

        powerView = (ELSTDataView) findViewById(R.id.power);
        powerView.setUnit("%");
        powerView.setTitle(getString(R.string.elst_battery_left));
        powerView.setValue("--", R.color.data_view_value);

        temperatureView = (ELSTDataView) findViewById(R.id.temperature);
        temperatureView.setUnit(getString(R.string.celsius));
        temperatureView.setTitle(getString(R.string.elst_battery_temperature));
        temperatureView.setValue("--", R.color.data_view_value);

        timesView = (ELSTDataView) findViewById(R.id.times);
        timesView.setUnit(getString(R.string.times));
        timesView.setTitle(getString(R.string.elst_battery_times));
        timesView.setValue("--", R.color.data_view_value);

        numberView = (TextView) findViewById(R.id.number);
        numberView.setText(getString(R.string.elst_battery_number, "--"));

        updateView = (TextView) findViewById(R.id.update);
        updateView.setText(getString(R.string.data_last_update, "---"));

        connectTipView = (TextView) findViewById(R.id.connect_tip);
        // Hidden until updateBattery sees an offline or unknown online state.
        connectTipView.setVisibility(View.GONE);
        connectTipView.setText(R.string.elst_battert_connect_tip);
    }

    private void loadBattery() {
        showCircleProgress();
        BatteryInfoService service = new BatteryInfoService(this, new ResponseListener<DeviceBattery>() {
            @Override
            public void onResponse(DeviceBattery data) {
                hideCircleProgress();
                if (data != null) {
                    updateBattery(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // On failure the tip is hidden, and the placeholders or earlier values stay on
                // screen.
                hideCircleProgress();
                showSnack(msg);
                connectTipView.setVisibility(View.GONE);
                connectTipView.setText("");
            }
        });
        service.requestBatteryInfo(deviceId);
    }

    /**
     * Offline or unknown online state shows the connect tip and leaves values untouched; an offline
     * reply also clears a stored online flag. When online, each field is updated only if the reply
     * has it.
     */
    private void updateBattery(DeviceBattery data) {
        // A null online value counts as not online and goes to the else branch.
        if (data.getOnline() != null && data.getOnline()) {
            connectTipView.setVisibility(View.GONE);
            connectTipView.setText("");

            if (data.getScore() != null) {
                scoreView.setValue(String.valueOf(data.getScore()), ScooterUtils.getSignalColor(this, data.getScore()));
            }
            if (data.getRange() != null) {
                // intValue drops any fraction, so a range of 12.8 would show as 12.
                mileageView.setValue(String.valueOf(data.getRange().intValue()), R.color.data_view_value);
            }
            if (data.getSoc() != null) {
                powerView.setValue(String.valueOf(data.getSoc()), R.color.data_view_value);
                DBDeviceDetail deviceDetail = deviceManager.getDeviceDetail(deviceId);
                // The stored record is synced only when it already has a charge level and belongs
                // to the same device as the reply.
                if (deviceDetail != null && deviceDetail.getMainBatterySoc() != null &&
                        deviceDetail.getDeviceID().equals(data.getDeviceId())) {
                    boolean oldOnline = deviceDetail.getMainBatteryOnline() != null && deviceDetail.getMainBatteryOnline();
                    int oldSoc = deviceDetail.getMainBatterySoc() != null ? deviceDetail.getMainBatterySoc() : -1;
                    // Inside this branch the reply is online, so newOnline is true and newSoc is
                    // the non-null soc; only oldOnline can vary.
                    boolean newOnline = data.getOnline() != null && data.getOnline();
                    int newSoc = data.getSoc() != null ? data.getSoc() : -1;
                    // When both are online, only a changed level is saved. For example, a stored
                    // 80 with a reply of 75 saves 75, and equal levels write nothing.
                    if (newOnline && oldOnline) {
                        if (newSoc != -1 && oldSoc != -1 && newSoc != oldSoc) {
                            deviceDetail.setMainBatterySoc(data.getSoc());
                            deviceManager.saveDeviceDetail(deviceDetail);
                            setResult(Activity.RESULT_OK);
                        }
                    } else if (newOnline || oldOnline) {
                        deviceDetail.setMainBatteryOnline(newOnline);
                        if (newSoc != -1) {
                            deviceDetail.setMainBatterySoc(newSoc);
                        }
                        deviceManager.saveDeviceDetail(deviceDetail);
                        setResult(Activity.RESULT_OK);
                    }
                }
            }
            if (data.getLoopCount() != null) {
                timesView.setValue(String.valueOf(data.getLoopCount()), R.color.data_view_value);
            }
            if (data.getTemperature() != null) {
                temperatureView.setValue(String.valueOf(data.getTemperature()), R.color.data_view_value);
            }
            if (data.getBatteryNumber() != null) {
                numberView.setText(getString(R.string.elst_battery_number, data.getBatteryNumber()));
            }
            if (data.getLastReportTimeStamp() != null) {
                // The timestamp is read as milliseconds since the epoch, which is what
                // java.util.Date expects.
                updateView.setText(getString(R.string.data_last_update, dateFormat.format(new Date(data.getLastReportTimeStamp()))));
            }
        } else {
            connectTipView.setVisibility(View.VISIBLE);
            connectTipView.setText(R.string.elst_battert_connect_tip);
            // Only an explicit false online value touches the database; a null value leaves it
            // alone.
            if (data.getOnline() != null) {
                DBDeviceDetail deviceDetail = deviceManager.getDeviceDetail(deviceId);
                // The record is written only if its stored flag is set, so repeated offline
                // replies do not save again.
                if (deviceDetail != null && deviceDetail.getMainBatteryOnline() != null && deviceDetail.getMainBatteryOnline() &&
                        deviceDetail.getDeviceID().equals(data.getDeviceId())) {
                    deviceDetail.setMainBatteryOnline(false);
                    deviceManager.saveDeviceDetail(deviceDetail);
                    setResult(Activity.RESULT_OK);
                }
            }
        }
    }
}
