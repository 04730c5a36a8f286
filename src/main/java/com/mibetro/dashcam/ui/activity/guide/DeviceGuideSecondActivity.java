/*
 * Second guide step: tapping next fires an asynchronous connection check and opens the third step
 * straight away. Both of the check's callbacks are empty, so its result changes nothing here and
 * navigation never waits for it.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.network.request.CheckConnectionTask;
import com.mibetro.midrive.base.service.callback.ServiceCallback;

public class DeviceGuideSecondActivity extends GuideBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_two);
        setTitle(R.string.dc_70mai_device_guide_step_two_title);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnection();
                startActivity(createIntent(DeviceGuideThirdActivity.class));
            }
        });
    }


    /**
     * execute() returns at once, so the following startActivity runs before any result arrives.
     */
    private void checkConnection() {
        new CheckConnectionTask(this, new ServiceCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }).execute();
    }
}
