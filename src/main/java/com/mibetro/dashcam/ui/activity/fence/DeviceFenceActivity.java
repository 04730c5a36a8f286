/*
 * Hosts FenceDetailFragment for one device fence. It passes the fragment the device id and fence,
 * read from saved state or, on first launch, from the launching intent. It writes both back under
 * the same keys when state is saved.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.util.StatusBarUtils;

public class DeviceFenceActivity extends BaseActivity {

    private String deviceId;
    private DeviceFence fence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, and onSaveInstanceState has
        // stored both values under these same keys.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("extra_deviceId");
            fence = savedInstanceState.getParcelable("extra_fence");
        } else {
            deviceId = getIntent().getStringExtra("extra_deviceId");
            fence = getIntent().getParcelableExtra("extra_fence");
        }

        StatusBarUtils.setTranslucentStatus(getWindow(), true);
        setContentLayout(R.layout.dc_activity_fragment_container);

        FenceDetailFragment fragment = findFragment(FenceDetailFragment.class);
        // An attached FenceDetailFragment, as after recreation, is reused. Otherwise one is built
        // and loaded as root into fl_container.
        if (null == fragment) {
            fragment = FenceDetailFragment.newInstance(deviceId, fence);
            loadRootFragment(R.id.fl_container, fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_deviceId", deviceId);
        outState.putParcelable("extra_fence", fence);
    }
}
