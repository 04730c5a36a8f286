/*
 * Lets the user pick a vehicle for a device, hosting a list fragment in its layout that does the
 * actual selection. The device and a flag to hide the back button come from the intent or from
 * saved state, and getDevice exposes that device. The complete button forwards to the fragment's
 * confirmSelection. Adding a vehicle starts AddVehicleActivity, and an OK result tells the
 * fragment a refresh is pending. showList and showEmpty switch between the list controls and a
 * full-screen empty state.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.PlatformDevice;

/**
 * 选择车辆的Activity
 */
public class VehicleSelectorActivity extends BaseActivity {

    public static final String EXTRA_DEVICE = "device";
    /**
     * When true the return button is hidden on creation.
     */
    public static final String EXTRA_HIDE_BACK = "hide_back";

    /**
     * Matched in onActivityResult to recognise the add-vehicle result.
     */
    public static final int REQUEST_ADD_VEHICLE = 0;

    private PlatformDevice device;
    private boolean hideBack;

    private View completeView;
    private View infoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read before the intent so values survive recreation.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            hideBack = savedInstanceState.getBoolean(EXTRA_HIDE_BACK);
        } else {
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            hideBack = getIntent().getBooleanExtra(EXTRA_HIDE_BACK, false);
        }
        setContentView(R.layout.activity_vehicle_selector);
        setTitle(R.string.vehicle_selector_title);
        if (hideBack) {
            hideReturnButton();
        }
        setMoreButton(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddVehicle();
            }
        });
        completeView = findViewById(R.id.complete);
        infoView = findViewById(R.id.info);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up by its container id on every click; if none is
                // attached the click has no effect.
                FragmentVehicleSelector fragment = (FragmentVehicleSelector) getSupportFragmentManager()
                        .findFragmentById(R.id.list_fragment);
                if (fragment != null) {
                    fragment.confirmSelection();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean(EXTRA_HIDE_BACK, hideBack);
    }

    public void openAddVehicle() {
        startActivityForResult(new Intent(this, AddVehicleActivity.class), REQUEST_ADD_VEHICLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add affects the list; a cancelled add leaves it unchanged.
        if (requestCode == REQUEST_ADD_VEHICLE && resultCode == RESULT_OK) {
            FragmentVehicleSelector fragment = (FragmentVehicleSelector) getSupportFragmentManager()
                    .findFragmentById(R.id.list_fragment);
            if (fragment != null) {
                // The list is not reloaded here; the fragment is only marked as needing a refresh.
                fragment.markRefreshPending();
            }
        }
    }

    public PlatformDevice getDevice() {
        return device;
    }

    /**
     * Shows the complete button and info area, the controls that only make sense when there are
     * vehicles to pick.
     */
    public void showList() {
        completeView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        // The complete and info views are removed from layout so they do not appear behind the
        // empty state.
        completeView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        // The empty state's button opens the same add-vehicle flow as the top-bar add button.
        showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_vehicles_empty),
                getString(R.string.vehicle_empty), null,
                getResources().getString(R.string.usercenter_device_add_car),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddVehicle();
                    }
                });
    }
}
