/*
 * Shows the device's about screen: the plugin name, the firmware version with an optional build
 * date, the edog version and the dash-cam channel. When the dash cam supports 4G, it also fetches
 * the 4G status and shows it when the reply comes back. The four display values come from intent
 * extras on first creation and from the saved bundle after recreation, under the same keys.
 * bindViews must run before updateViews, because updateViews writes into the views that bindViews
 * looks up.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.Get4gStatus;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseDeviceActivity {

    /**
     * Display values read in onCreate and written back in onSaveInstanceState, so they survive
     * recreation without the caller resending them.
     */
    private String firmwareVersion;
    private Long versionDate;
    private Long dcChannel;
    private String edogVersion;

    private TextView deviceNameView;
    private TextView firmwareVersionView;
    private TextView edogVersionView;
    private TextView status4gView;
    private TextView dcChannelView;
    private TextView channel4gView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_about);
        setTitle(R.string.dc_about_title);
        // Keys match those written in onSaveInstanceState; getLong yields 0 for an absent key,
        // which sends that value into the hide branches of updateViews.
        if (savedInstanceState != null) {
            firmwareVersion = savedInstanceState.getString("version");
            versionDate = savedInstanceState.getLong("versionDate");
            dcChannel = savedInstanceState.getLong("channel");
            edogVersion = savedInstanceState.getString("edgVersion");
        } else {
            firmwareVersion = getIntent().getStringExtra("version");
            // A default of 0 for missing date or channel extras hides the date part and the
            // channel row rather than showing a zero.
            versionDate = getIntent().getLongExtra("versionDate", 0);
            dcChannel = getIntent().getLongExtra("channel", 0);
            edogVersion = getIntent().getStringExtra("edgVersion");
        }
        bindViews();
        updateViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("version", firmwareVersion);
        outState.putLong("versionDate", versionDate);
        outState.putLong("channel", dcChannel);
        outState.putString("edgVersion", edogVersion);
    }

    private void updateViews() {
        deviceNameView.setText(DashCamUtils.getPluginName(this, getPlatformName()));
        // The pattern gives a four-digit year and two-digit month and day joined by dots.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        if (!TextUtils.isEmpty(firmwareVersion)) {
            // versionDate is taken as milliseconds since the epoch; a null or non-positive value
            // gives an empty date string, but the version itself is still shown.
            String date = versionDate != null && versionDate > 0 ? format.format(new Date(versionDate)) : "";
            firmwareVersionView.setText(getString(R.string.dc_about_firmware_version, firmwareVersion, date));
        } else {
            firmwareVersionView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(edogVersion)) {
            edogVersionView.setText(getString(R.string.dc_about_edog_version, edogVersion));
        } else {
            edogVersionView.setVisibility(View.GONE);
        }
        // Only a positive channel is shown; 0, the default when nothing was passed, hides the row.
        if (dcChannel != null && dcChannel > 0) {
            dcChannelView.setText(getString(R.string.dc_about_dashcam_channel, String.valueOf(dcChannel)));
        } else {
            dcChannelView.setVisibility(View.GONE);
        }
        // Dash cams without 4G never start the request, so the 4G views keep whatever visibility
        // the layout gives them.
        if (getDashCam().support4G()) {
            load4gStatus();
        }
    }

    private void bindViews() {
        deviceNameView = findViewById(R.id.about_device_name_tv);
        firmwareVersionView = findViewById(R.id.about_softversion_tv);
        edogVersionView = findViewById(R.id.about_edogversion_tv);
        status4gView = findViewById(R.id.about_4g_status_tv);
        dcChannelView = findViewById(R.id.about_dc_channel_tv);
        channel4gView = findViewById(R.id.about_4g_channel_tv);
    }

    private void load4gStatus() {
        // Both callbacks hide the progress indicator, so it goes away whether the request succeeds
        // or fails.
        new Get4gStatus(this, new ResponseListener<Status4g>() {
            @Override
            public void onResponse(Status4g status4G) {
                hideCircleProgress();
                // The status row is made visible for any reply, including a null one, which then
                // shows the not-installed text.
                status4gView.setVisibility(View.VISIBLE);
                if (status4G != null) {
                    // The 4G channel line depends only on a non-empty channel string, not on
                    // whether the module reports as installed.
                    if (!TextUtils.isEmpty(status4G.getChannel4G())) {
                        channel4gView.setVisibility(View.VISIBLE);
                        channel4gView.setText(getString(R.string.dc_about_4g_channel, status4G.getChannel4G()));
                    }
                    // Status "1" shows the version, with a null version shown as empty; the return
                    // skips the not-installed text below.
                    if ("1".equals(status4G.getStatus4G())) {
                        status4gView.setText(getString(R.string.dc_about_4g_version, status4G.getVersion4G() != null ? status4G.getVersion4G() : ""));
                        return;
                    }
                }
                // Reached for a null reply or any status other than "1".
                status4gView.setText(R.string.dc_about_not_install_4g);
            }

            @Override
            public void onError(int code, String msg) {
                // On error only the progress indicator is hidden; the 4G rows keep their earlier
                // state.
                hideCircleProgress();
            }
        }).fetch();
    }
}
