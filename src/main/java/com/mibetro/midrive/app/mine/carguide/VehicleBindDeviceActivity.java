/*
 * Hosts the screen for binding a device to one car, with the device list in the fragment at
 * R.id.list_fragment. The car is loaded from DatabaseService by the id in the launch intent or,
 * after recreation, in the saved state, along with the list of used abilities; onSaveInstanceState
 * stores both again. The add button and the empty-state action open PluginSelecterActivity, and a
 * successful pick marks the fragment for reload. The fragment drives the complete button through
 * the public methods, and tapping that button asks the fragment to bind the selected device.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.PluginSelecterActivity;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DatabaseService;

import java.util.ArrayList;

public class VehicleBindDeviceActivity extends BaseActivity {

    /**
     * Key for the car id in both the launch intent and the saved state.
     */
    public static final String EXTRA_CAR_ID = "carId";
    public static final String EXTRA_USED_ABILITY = "usedAblity";

    /**
     * Request code matched in onActivityResult to recognise the plugin picker.
     */
    private static final int REQUEST_SELECT_PLUGIN = 0;

    private View completeButton;
    private DatabaseService vehicleRepository;
    private DBCarserviceAccountcar vehicle;
    private ArrayList<Integer> usedAbilities;

    public void openPluginSelecter() {
        startActivityForResult(new Intent(this, PluginSelecterActivity.class), REQUEST_SELECT_PLUGIN);
    }

    public DBCarserviceAccountcar getVehicle() {
        return vehicle;
    }

    public void showCompleteButton() {
        completeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The fragment decides when binding can complete. onCreate starts the button disabled.
     */
    public void setCompleteEnabled(Boolean enabled) {
        completeButton.setEnabled(enabled);
    }

    /**
     * Hides the complete button and shows a full-screen empty view whose action opens the plugin
     * picker.
     */
    public void showEmptyState() {
        completeButton.setVisibility(View.GONE);
        showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_devices_empty),
                getString(R.string.vehicle_bind_device_empty), null, getResources().getString(R.string.add_device),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPluginSelecter();
                    }
                });
    }

    /**
     * Linear search of the abilities passed in. It returns false when no list was passed.
     */
    public boolean hasAbility(int ability) {
        if (usedAbilities != null) {
            for (Integer usedAbility : usedAbilities) {
                if (usedAbility == ability) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a successful pick from the plugin picker counts. The fragment is marked for a later
     * reload rather than reloaded here, and nothing happens if it is not attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PLUGIN && resultCode == RESULT_OK) {
            FragmentVehicleBindDevice fragment = (FragmentVehicleBindDevice) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (fragment != null) {
                fragment.markPendingReload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vehicleRepository = DatabaseService.getInstance(this);
        if (savedInstanceState != null) {
            // A missing id reads as 0.
            vehicle = vehicleRepository.loadCarserviceAccountcar(savedInstanceState.getLong(EXTRA_CAR_ID, 0));
            usedAbilities = savedInstanceState.getIntegerArrayList(EXTRA_USED_ABILITY);
        } else {
            vehicle = vehicleRepository.loadCarserviceAccountcar(getIntent().getLongExtra(EXTRA_CAR_ID, 0));
            usedAbilities = getIntent().getIntegerArrayListExtra(EXTRA_USED_ABILITY);
        }

        setContentView(R.layout.activity_vehicle_bind_device);
        setTitle(R.string.vehicle_bind_device);

        setMoreButton(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPluginSelecter();
            }
        });
        completeButton = findViewById(R.id.complete);
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentVehicleBindDevice fragment = (FragmentVehicleBindDevice) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                if (fragment != null) {
                    fragment.bindSelectedDevice();
                }
            }
        });
    }

    /**
     * Saves only what is set, so a car or list that was missing stays missing after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (vehicle != null) {
            outState.putLong(EXTRA_CAR_ID, vehicle.getId());
        }
        if (usedAbilities != null) {
            outState.putIntegerArrayList(EXTRA_USED_ABILITY, usedAbilities);
        }
    }

}
