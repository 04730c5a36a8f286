/*
 * Shows the second consent step. The next button starts disabled, and each tap on the checkbox
 * container flips agreed, swaps the checkbox image and enables the button only while agreed is
 * true. Next opens ScanActivity filtered by the plugin's SSID prefix without finishing this
 * screen, so back returns here.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.util.ScooterUtils;

public class StepTwoActivity extends GuideBaseActivity {

    private boolean agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_guide_setp_two);
        setTitle(getString(R.string.elst_welcome_to_use));
        final ImageView checkbox = findViewById(R.id.checkbox);
        final View nextBtn = findViewById(R.id.next);
        nextBtn.setEnabled(false);
        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreed = !agreed;
                checkbox.setImageResource(agreed ? R.mipmap.elst_ic_checkbox_checked : R.mipmap.elst_ic_checkbox_unchecked);
                nextBtn.setEnabled(agreed);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The binding path scans by SSID prefix, unlike the patch-key path, which uses the
                // key prefix.
                Intent intent = createIntent(ScanActivity.class);
                intent.putExtra("extra_ssid_prefix", ScooterUtils.getSsidPrefix(getPlugin()));
                startActivity(intent);
            }
        });
    }
}
