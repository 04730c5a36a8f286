package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.mibetro.airpurifier.R;

/**
 * Shown when a scan found no device. Scanning again closes this screen: the scan screen below
 * starts a new scan when it resumes.
 */
public class ScanFailActivity extends GuideBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_scan_fail);
        setTitle(R.string.ap_add_device);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
