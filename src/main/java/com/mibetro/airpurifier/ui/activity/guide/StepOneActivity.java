/*
 * First step of the add-device guide: it shows the device picture for the current plugin and keeps
 * the next button disabled until the checkbox is ticked. The next button hands two Actions to
 * AppHelper.checkBluetoothEnvironment. The first Action finishes this screen, and the second opens
 * ScanActivity.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.airpurifier.R;
import com.mibetro.midrive.base.util.AppHelper;

import io.reactivex.functions.Action;

public class StepOneActivity extends GuideBaseActivity {

    private boolean checked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_step_one);
        setTitle(R.string.ap_add_device);
        ImageView iconView = findViewById(R.id.icon);
        // Only the two known plugin names swap the picture; any other plugin keeps the icon set in
        // the layout.
        if ("MaiAirPurifier".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.ap_ic_70mai_guide_device);
        } else if ("Mai2AirPurifier".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.ap_ic_70mai2_guide_device);
        }
        ImageView checkbox = findViewById(R.id.checkbox);
        View nextButton = findViewById(R.id.next);
        nextButton.setEnabled(false);
        // The whole container toggles the flag, and the checkbox image and the button's enabled
        // state are both derived from it, so the three stay in step.
        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                checkbox.setImageResource(checked ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                nextButton.setEnabled(checked);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.checkBluetoothEnvironment(StepOneActivity.this, new Action() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        startActivity(newIntent(ScanActivity.class));
                    }
                });
            }
        });
    }
}
