/*
 * Shows the final guide screen with the bound device's plugin name and finishes the user guide
 * when next is tapped. The DeviceDbService instance is fetched once in onCreate and passed to
 * finishUserGuide with false. The Mai2200HisiDashCam plugin also shows an extra 4G module section.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.util.DashCamUtils;

public class DeviceGuideComplete extends DeviceGuideBaseActivity {
    private static final String TAG5 = DeviceGuideComplete.class.getSimpleName();

    private DeviceDbService presenter;
    private TextView infoText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_complete);

        setTitle(R.string.dc_70mai_device_guide_complete_title);
        presenter = DeviceDbService.getInstance(this);
        infoText = findViewById(R.id.text1);
        // The display name comes from DashCamUtils for the current plugin and is formatted into
        // the info string.
        infoText.setText(getString(R.string.dc_70mai_device_guide_complete_info1, DashCamUtils.getPluginName(this, getPlugin())));
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishUserGuide(presenter, false);
            }
        });
        if ("Mai2200HisiDashCam".equals(getPlugin())) {
            findViewById(R.id.guide_complete_4g_module).setVisibility(View.VISIBLE);
        }
    }
}
