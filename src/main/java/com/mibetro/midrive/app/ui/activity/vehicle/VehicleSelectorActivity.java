/*
 * Lets the user pick a vehicle for a device and add new vehicles from the title bar. The device
 * and the hide-back flag come from the launching intent on first creation and from saved state
 * after recreation, and onSaveInstanceState writes them back under the same keys. A successful
 * return from AddVehicleActivity asks the list fragment to refresh when it next resumes.
 * showEmptyState and showContent switch the complete and info views between the empty and filled
 * list states.
 */
package com.mibetro.midrive.app.ui.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.FragmentVehicleSelector;
import com.mibetro.midrive.base.service.PlatformDevice;

public class VehicleSelectorActivity extends BaseActivity {

    /**
     * Request code for AddVehicleActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_ADD = 0;

    public static final String KEY_DEVICE = "device";
    public static final String KEY_HIDE_BACK = "hide_back";

    private PlatformDevice device;
    private boolean hideBack;

    private View completeView, infoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first so the device and flag survive recreation; the intent is only
        // consulted on a fresh start, with hideBack defaulting to false.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(KEY_DEVICE);
            hideBack = savedInstanceState.getBoolean(KEY_HIDE_BACK);
        } else {
            device = getIntent().getParcelableExtra(KEY_DEVICE);
            hideBack = getIntent().getBooleanExtra(KEY_HIDE_BACK, false);
        }
        // The layout must be set before the title calls and findViewById, or the view fields would
        // be null.
        setContentView(R.layout.activity_vehicle_selector);
        setTitle(R.string.vehicle_selector_title);
        if (hideBack) {
            hideBackButton();
        }
        setTitleRightButton(R.drawable.ic_home_add, new VehicleSelectorAddListener(this));
        completeView = findViewById(R.id.complete);
        infoView = findViewById(R.id.info);
        completeView.setOnClickListener(new VehicleSelectorCompleteListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_DEVICE, device);
        outState.putBoolean(KEY_HIDE_BACK, hideBack);
    }

    public void startAddVehicle() {
        Intent intent = new Intent(this, AddVehicleActivity.class);
        startActivityForResult(intent, REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add refreshes the list, and the reload waits for the fragment's next
        // resume; a null fragment is skipped.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            FragmentVehicleSelector fragmentVehicleSelector = (FragmentVehicleSelector) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (fragmentVehicleSelector != null) {
                fragmentVehicleSelector.requestRefreshOnResume();
            }
        }
    }

    /**
     * Hides both action views and shows the empty view, whose action button is handled by
     * VehicleSelectorEmptyListener.
     */
    public void showEmptyState() {
        completeView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        showEmptyView(getResources().getDrawable(R.mipmap.ic_vehicles_empty),
                getString(R.string.vehicle_empty),
                null,
                getResources().getString(R.string.usercenter_device_add_car),
                new VehicleSelectorEmptyListener(this)
        );
    }

    public void showContent() {
        completeView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.VISIBLE);
    }

    public PlatformDevice getDevice() {
        return device;
    }

}
