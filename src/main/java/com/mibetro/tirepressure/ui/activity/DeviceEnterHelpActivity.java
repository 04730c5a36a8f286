/*
 * Shows a static help screen for the tire setting. Its button returns RESULT_OK to the caller and
 * closes the screen. When the device's plugin name is "MaiTirePressureExternal", the help image is
 * swapped for the external variant; otherwise the layout's own image stays.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.base.ui.widget.FixedRatioImageView;
import com.mibetro.tirepressure.R;

public class DeviceEnterHelpActivity extends BaseDeviceConnectActivity {

    FixedRatioImageView helpImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tp_activity_tire_enter_help);
        setTitle(getString(R.string.tp_device_setting_tire));

        findViewById(R.id.tp_tire_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        helpImage = (FixedRatioImageView) findViewById(R.id.img);
        // The constant comes first because getPluginName returns null when no plugin matches.
        if ("MaiTirePressureExternal".equals(getPluginName())) {
            helpImage.setImageResource(R.mipmap.tp_tire_external_enter_help);
        }
    }
}
