/*
 * Hosts the install-way selection step of the guide in a single fragment container. onCreate sets
 * the title, stores the device id, then looks up any fragment already in the container and adds
 * the default SelectInstallWayFragment only when none is found. This order keeps a recreated
 * activity, whose fragment was restored, from stacking a second one.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.dr2200;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideBaseActivity;
import com.mibetro.midrive.base.ui.BaseFragment;

public class SelectInstallWayActivity extends DeviceGuideBaseActivity {

    public String deviceId;
    public FragmentManager fragmentManager;
    private static final String TAG = SelectInstallWayActivity.class.getSimpleName();
    private Fragment currentFragment;

    private BaseDeviceActivity deviceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_select_install_way);
        completeGuide();
        deviceId = getDevice().getDeviceId();
        fragmentManager = getSupportFragmentManager();
        findCurrentFragment();
        addDefaultFragment();
    }

    private void addDefaultFragment() {
        // Null means nothing was restored into select_install_way_fl, so the default fragment is
        // loaded.
        if (currentFragment == null) {
            BaseFragment fragment = createDefaultFragment();
            replaceFragment(fragment);
        }
    }

    private BaseFragment createDefaultFragment() {
        return SelectInstallWayFragment.newInstance("", "");
    }

    private void findCurrentFragment() {
        currentFragment = fragmentManager.findFragmentById(R.id.select_install_way_fl);
    }

    /**
     * Public, so other code can put a different fragment into the same container as its root.
     */
    public void replaceFragment(BaseFragment fragment) {
        loadRootFragment(R.id.select_install_way_fl, fragment);
    }


    public void completeGuide() {
        setTitle(R.string.dc_select_install_way);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
