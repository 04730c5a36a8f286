/*
 * Shows a static error screen, titled like the scan screen, which QRCodeActivity opens when a
 * scanned code cannot be used.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.os.Bundle;

import com.mibetro.electricscooter.R;

public class QRCodeErrActivity extends GuideBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_guide_qr_err);
        setTitle(getString(R.string.elst_scan_qc));
    }
}
