/*
 * Shows the stationary-car step of the guide. ParkingWireRequest asks the device whether
 * stationary mode is on, and the answer decides what goes into the container. When it is on, the
 * container gets StationaryCarFragment, which receives the raw hisiMenu JSON. Otherwise it gets
 * DeviceGuideAccOffFragment. onCreate records any fragment already in the container before
 * fetching, so showFragment can leave a restored fragment in place. The next button's target is
 * fixed once at creation from the plugin and the menu's default language.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.ParkingWireRequest;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.bind.guide.dr2200.Device2200GuideVoiceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class DeviceGuideSetStationaryCarActivity extends DeviceGuideBaseActivity {
    private Fragment currentFragment;
    /**
     * Captured when the activity object is built, then reused by onCreate and showFragment.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_device_guide_set_sationary_car);
        setTitle(com.mibetro.dashcam.R.string.dc_70mai_device_guide_set_stationary_car_title);
        // This is non-null when the fragment manager has restored the container's fragment after
        // the activity was recreated. In that case the fetched result does not replace it.
        currentFragment = fragmentManager.findFragmentById(R.id.device_guide_set_stationary_car_fl);
        initNextButton();
        loadData();
    }

    private void loadData() {
        fetchStationaryCarMode();
    }

    private void initNextButton() {
        // The next button is wired once, from data known at creation, and nothing in this class
        // changes its target later.
        completeGuide();

    }

    private void completeGuide() {
        // hisiMenu comes from the base activity and must be JSON that parses to a HisiMenu,
        // because language_default is read from it straight away.
        HisiMenu hisiMenuBean = JSON.parseObject(hisiMenu, HisiMenu.class);
        // isEnglish only matters for the two 1500 plugins. A 1500 device whose default language is
        // anything else falls through to DeviceGuideComplete.
        boolean isEnglish = "English".equals(hisiMenuBean.getLanguage_default());
        if (("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) && isEnglish) {
            findViewById(R.id.next).setOnClickListener(v -> {
                startActivity(createIntent(Device1500GuideVoiceActivity.class));
            });
        } else if ("Mai2200HisiDashCam".equals(getPlugin())) {
            findViewById(R.id.next).setOnClickListener(v -> {
                startActivity(createIntent(Device2200GuideVoiceActivity.class));
            });
        } else {
            findViewById(R.id.next).setOnClickListener(v -> {
                startActivity(createIntent(DeviceGuideComplete.class));
            });
        }

    }

    private void fetchStationaryCarMode() {
        ParkingWireRequest parkingWireRequest = new ParkingWireRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean stationary) {
                // The reply can arrive after the user has left the screen. Returning early avoids
                // committing a fragment transaction on a closing activity.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                hideCircleProgress();
                // The reply is unboxed here, so a true value shows the menu fragment and a false
                // value shows the ACC-off fragment.
                if (stationary) {
                    showFragment(createMenuFragment());
                } else {
                    showFragment(createDefaultFragment());
                }
            }

            @Override
            public void onError(int errCode, String message) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                hideCircleProgress();
                // On failure only a snack is shown. The container stays empty, and nothing retries
                // the request.
                showSnack(getString(R.string.modify_fail));
            }
        });
        parkingWireRequest.fetchParkingWire();
    }

    // Only attaches a fragment when the container had none at creation
    private void showFragment(Fragment targetFragment) {
        // currentFragment is never updated after the commit, so this check only reflects what was
        // in the container at onCreate.
        if (currentFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.device_guide_set_stationary_car_fl, targetFragment);
            fragmentTransaction.commit();
        }

    }

    private Fragment createMenuFragment() {
        Fragment fragment = new StationaryCarFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the unparsed menu JSON and does its own parsing.
        bundle.putString("key_param1", hisiMenu);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment createDefaultFragment() {
        return new DeviceGuideAccOffFragment();
    }
}
