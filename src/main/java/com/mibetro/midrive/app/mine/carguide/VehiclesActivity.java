/*
 * Shows the user's vehicles through a list fragment in its layout, with an add button in the top
 * bar and a full-screen empty state that both open AddVehicleActivity. When an add or edit request
 * returns OK, the fragment is asked to refresh.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

public class VehiclesActivity extends BaseActivity {

    public static final int REQUEST_CODE_ADD = 0;
    /**
     * Only the add code is started in this class, but onActivityResult accepts the edit code as
     * well.
     */
    public static final int REQUEST_CODE_EDIT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_vehicles);
        setTitle(R.string.my_car);
        setMoreButton(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddVehicle();
            }
        });
    }

    public void openAddVehicle() {
        startActivityForResult(new Intent(this, AddVehicleActivity.class), REQUEST_CODE_ADD);
    }

    public void showEmpty() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code with RESULT_OK triggers a refresh; cancelled results leave the list
        // as it is.
        if ((requestCode == REQUEST_CODE_EDIT || requestCode == REQUEST_CODE_ADD) && resultCode == RESULT_OK) {
            FragmentVehicles fragment = (FragmentVehicles) getSupportFragmentManager()
                    .findFragmentById(R.id.list_fragment);
            // No fragment attached means no refresh is requested.
            if (fragment != null) {
                fragment.requestRefresh();
            }
        }
    }
}
