/*
 * Shows the user's vehicle list with an add button in the title bar that opens AddVehicleActivity.
 * When an add or edit request returns RESULT_OK, the fragment in R.id.list_fragment is told to
 * refresh on its next resume. showEmptyState swaps in an empty view whose action is handled by
 * VehiclesEmptyListener.
 */
package com.mibetro.midrive.app.ui.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.FragmentVehicles;

public class VehiclesActivity extends BaseActivity {

    public static final int REQUEST_ADD = 0;
    public static final int REQUEST_EDIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_vehicles);
        setTitle(R.string.my_car);
        setTitleRightButton(R.drawable.ic_home_add, new VehiclesAddListener(this));
    }

    public void startAddVehicle() {
        Intent intent = new Intent(this, AddVehicleActivity.class);
        startActivityForResult(intent, REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same refresh; cancelled results change nothing, and a
        // null fragment is skipped.
        if ((requestCode == REQUEST_EDIT || requestCode == REQUEST_ADD) && resultCode == RESULT_OK) {
            FragmentVehicles fragmentVehicles = (FragmentVehicles) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (fragmentVehicles != null) {
                fragmentVehicles.requestRefreshOnResume();
            }
        }
    }

    public void showEmptyState() {
        showEmptyView(getResources().getDrawable(R.mipmap.ic_vehicles_empty),
                getString(R.string.vehicle_empty),
                null,
                getResources().getString(R.string.usercenter_device_add_car),
                new VehiclesEmptyListener(this)
        );
    }

}
