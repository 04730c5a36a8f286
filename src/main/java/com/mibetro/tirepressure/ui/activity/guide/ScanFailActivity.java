package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.mibetro.tirepressure.R;

/**
 * Shown when a scan found no device. Scanning again closes this screen: the scan screen below
 * starts a new scan when it resumes.
 */
public class ScanFailActivity extends GuideBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_scan_fail);
        setTitle(R.string.tp_add_device);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
