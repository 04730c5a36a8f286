/*
 * First step of the add-device guide. The Next button stays disabled until the user ticks the
 * checkbox. Tapping Next passes two actions to AppHelper.checkBluetoothEnvironment: one finishes
 * this screen and the other opens ScanActivity.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.tirepressure.R;

import io.reactivex.functions.Action;

public class StepOneActivity extends GuideBaseActivity {

    /**
     * Flipped on each tap of the checkbox container; the checkbox image and the enabled state of
     * Next follow it, so unticking disables Next again.
     */
    private boolean checked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_step_one);
        setTitle(R.string.tp_add_device);

        final ImageView checkboxView = (ImageView)findViewById(R.id.checkbox);
        final View nextButton = findViewById(R.id.next);
        // Starts disabled to match the initial false value of checked.
        nextButton.setEnabled(false);

        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checked = !checked;
                checkboxView.setImageResource(checked?R.mipmap.tp_ic_checkbox_checked:R.mipmap.tp_ic_checkbox_unchecked);
                nextButton.setEnabled(checked);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.checkBluetoothEnvironment(StepOneActivity.this,
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                finish();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                startActivity(createIntent(ScanActivity.class));
                            }
                        });
            }
        });
    }
}
