/*
 * Shows the trip list of the current device in a TripListFragment placed in R.id.trip_content and
 * switches the title bar for the list's edit mode. The title bar's more button enters edit mode,
 * its next button leaves it, and the delete button asks the fragment to confirm deletion. onReset
 * shows the edit button only while the fragment has items, and showNormalTitle and showEditTitle
 * switch between the two title layouts.
 */
package com.mibetro.electricscooter.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ui.alarm.TripListFragment;

public class TripListActivity extends BaseDeviceActivity implements View.OnClickListener, TripListFragment.ListStateListener {

    private TripListFragment tripListFragment;
    private View deleteButton;

    private void initTripList() {
        deleteButton = findViewById(R.id.trip_delete);
        deleteButton.setOnClickListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is created once and reused, also when the fragment manager restores it
        // with a recreated activity. Its arguments carry the device id under "deviceId".
        tripListFragment = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.trip_content);
        // Arguments are set only on a newly created fragment; a restored fragment keeps the ones
        // it already has.
        if (tripListFragment == null) {
            tripListFragment = new TripListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", getDeviceID());
            tripListFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.trip_content, tripListFragment);
        }
        // Set on every call, including for a restored fragment, so that the fragment refers to
        // this activity instance.
        tripListFragment.setActivity(this);
        tripListFragment.setStateListener(this);
        fragmentTransaction.commit();
    }

    @Override
    public void onReset() {
        if (tripListFragment.hasItems()) {
            setMoreButton(R.drawable.ic_home_edit, this);
        } else {
            hideMoreButton();
        }
    }

    public void showNormalTitle() {
        hideNextButton();
        setMoreButton(R.drawable.ic_home_edit, this);
        deleteButton.setVisibility(View.GONE);
    }

    public void showEditTitle() {
        hideMoreButton();
        setNextButton(getString(R.string.complete), this);
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_more) {
            tripListFragment.enterEditMode();
        } else if (v.getId() == R.id.title_bar_next) {
            tripListFragment.exitEditMode();
        } else {
            tripListFragment.confirmDelete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.trip_track));
        // The layout must be set before initTripList looks up the delete button and the fragment
        // container.
        setContentView(R.layout.elst_activity_sycling_track);
        initTripList();
    }
}
