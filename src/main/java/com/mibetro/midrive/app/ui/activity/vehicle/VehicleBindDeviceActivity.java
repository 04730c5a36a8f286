/*
 * Drives the device-binding screen for one car. It resolves the car and a list of used ability
 * codes from the saved state or, on first launch, from the intent extras, and writes the same keys
 * back in onSaveInstanceState so both survive recreation. The layout hosts a list fragment, and
 * public methods let other components toggle the complete view, show the empty state, query
 * abilities, read the car and open the plugin selector. A successful return from that selector
 * asks the fragment to refresh on resume.
 */
package com.mibetro.midrive.app.ui.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.CarService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.PluginSelecterActivity;
import com.mibetro.midrive.app.ui.fragment.FragmentVehicleBindDevice;

import java.util.ArrayList;

/**
 * 绑定设备Activity
 */
public class VehicleBindDeviceActivity extends BaseActivity {

    /**
     * Request code for the plugin selector, checked in onActivityResult.
     */
    private static final int REQUEST_ADD_DEVICE = 0;
    /**
     * Both keys serve for intent extras and saved state alike, so either restore path reads the
     * same names.
     */
    public static final String EXTRA_CAR_ID = "carId";
    public static final String EXTRA_USED_ABILITY = "usedAblity";

    private View completeView;

    private CarService carService;
    private DBCarserviceAccountcar car;
    private ArrayList<Integer> usedAbilities;

    public void showContent() {
        completeView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the complete view and shows the empty view, whose add-device button goes through
     * EmptyAddDeviceListener.
     */
    public void showEmptyState() {
        completeView.setVisibility(View.GONE);
        showEmptyView(getResources().getDrawable(R.mipmap.ic_devices_empty), getString(R.string.vehicle_bind_device_empty), null,
                getResources().getString(R.string.add_device), new EmptyAddDeviceListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        carService = CarService.getInstance(this);

        if (savedInstanceState != null) {
            // A missing id falls back to 0, which happens when car was null at save time; car then
            // holds whatever findCarById returns for 0.
            final long carId = savedInstanceState.getLong(EXTRA_CAR_ID, 0);
            car = carService.findCarById(carId);

            // Can stay null when nothing was saved or passed, and containsAbility treats null as
            // an empty list.
            usedAbilities = savedInstanceState.getIntegerArrayList(EXTRA_USED_ABILITY);
        } else {
            long carId = getIntent().getLongExtra(EXTRA_CAR_ID, 0);
            car = carService.findCarById(carId);

            usedAbilities = getIntent().getIntegerArrayListExtra(EXTRA_USED_ABILITY);
        }

        setContentView(R.layout.activity_vehicle_bind_device);
        setTitle(R.string.vehicle_bind_device);
        setTitleRightButton(R.drawable.ic_home_add, new AddDeviceClickListener(this));

        completeView = findViewById(R.id.complete);
        // Starts disabled and changes only through setCompleteEnabled.
        completeView.setEnabled(false);
        completeView.setOnClickListener(new BindDeviceCompleteListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (car != null) {
            outState.putLong(EXTRA_CAR_ID, car.getId());
        }
        if (usedAbilities != null) {
            outState.putIntegerArrayList(EXTRA_USED_ABILITY, usedAbilities);
        }
    }

    public void setCompleteEnabled(Boolean enabled) {
        completeView.setEnabled(enabled);
    }

    /**
     * Scans the list in order and compares by value, since the Integer is unboxed before ==. A
     * null or empty list gives false.
     */
    public boolean containsAbility(int ability) {
        if (usedAbilities != null) {
            for (Integer integer : usedAbilities) {
                if (integer == ability) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_DEVICE && resultCode == RESULT_OK) {
            // 添加设备成功，刷新列表
            FragmentVehicleBindDevice listFragment = (FragmentVehicleBindDevice) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (listFragment != null) {
                listFragment.requestRefreshOnResume();
            }
        }
    }


    public DBCarserviceAccountcar getCar() {
        return car;
    }

    public void openPluginSelector() {
        Intent intent = new Intent(VehicleBindDeviceActivity.this, PluginSelecterActivity.class);
        // The result arrives in onActivityResult under REQUEST_ADD_DEVICE.
        startActivityForResult(intent, REQUEST_ADD_DEVICE);
    }
}
