package com.mibetro.midrive.app.mine.feedback;

import android.os.Bundle;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

/**
 * Device picker opened by FeedBackActivity with REQUEST_DEVICE; the list lives in
 * FeedbackDevicesFragment.
 */
public class FeedBackDevicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_devices);
        setTitle(getString(R.string.choose_feedback_type));
        addFragment(R.id.container, FeedbackDevicesFragment.newInstance());
    }
}
