/*
 * Hosts a TripListFragment for one device and reports the user's trip choice back to the caller.
 * The device id and current trip id come from the intent, or from saved state after recreation,
 * and reach the fragment as arguments. ListStateListener callbacks and the public methods here
 * switch the title bar between normal and edit mode and record a trip that became current. On
 * leaving, the activity returns RESULT_TRIP_SELECTED with a tripId extra when the chosen or
 * remembered trip differs from the caller's, RESULT_TRIP_CHANGED from cancelTripSelection, and
 * otherwise no result.
 */
package com.mibetro.smartmirror.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.fragment.TripListFragment;

public class SmartMirrorTripListActivity extends BaseActivity implements View.OnClickListener, TripListFragment.ListStateListener {
    public static final int RESULT_TRIP_SELECTED = 1;
    public static final int RESULT_TRIP_CHANGED = 2;

    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String TRIP_ID_KEY = "tripId";

    private TripListFragment tripListFragment;
    private String deviceId;
    private String tripId;
    private boolean tripIdChanged;
    private View deleteView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ids are read before super.onCreate. Saved state takes priority over the intent, so a
        // recreated screen keeps a trip remembered since it was opened.
        if (savedInstanceState != null) {
            this.deviceId = savedInstanceState.getString(DEVICE_ID_KEY);
            this.tripId = savedInstanceState.getString(TRIP_ID_KEY);
        } else {
            this.deviceId = getIntent().getStringExtra("deviceId");
            this.tripId = getIntent().getStringExtra("tripId");
        }
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sm_trip_list));
        setContentView(R.layout.activity_sm_trip_list);
        deleteView = findViewById(R.id.trip_delete);
        deleteView.setOnClickListener(this);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A recreated activity gets its list fragment back from the fragment manager.
        tripListFragment = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.trip_content);
        if (tripListFragment == null) {
            tripListFragment = new TripListFragment();
            Bundle b = new Bundle();
            b.putString(DEVICE_ID_KEY, this.deviceId);
            b.putString(TRIP_ID_KEY, this.tripId);
            tripListFragment.setArguments(b);
            mFragmentTransaction.add(R.id.trip_content, tripListFragment);
        }
        // The listener is set on new and restored fragments alike. When the fragment was restored,
        // the transaction is empty and the commit changes nothing.
        tripListFragment.setListener(this);
        mFragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DEVICE_ID_KEY, this.deviceId);
        outState.putString(TRIP_ID_KEY, this.tripId);
    }

    /**
     * When loading ends, the edit button is shown only if the list has items.
     */
    @Override
    public void dismissProgress() {
        if (tripListFragment.hasItems()) {
            setMoreButton(R.drawable.ic_home_edit, this);
        } else {
            hideMoreButton();
        }
    }

    /**
     * Ends with RESULT_TRIP_CHANGED and no extra.
     */
    public void cancelTripSelection() {
        setResult(RESULT_TRIP_CHANGED);
        finish();
    }

    public void showNormalToolbar() {
        hideNextButton();
        setMoreButton(R.drawable.ic_home_edit, this);
        deleteView.setVisibility(View.GONE);
    }

    public void showSelectToolbar() {
        hideMoreButton();
        setNextButton(getString(R.string.complete), this);
        deleteView.setVisibility(View.VISIBLE);
    }

    public void finishWithSelectedTrip(String tripId) {
        // Picking the trip the caller already shows sets no result here; a trip that became
        // current here after a delete is still handed back.
        if (tripIdChanged || !tripId.equals(this.tripId)) {
            Intent intent = new Intent();
            intent.putExtra("tripId", tripId);
            setResult(RESULT_TRIP_SELECTED, intent);
        }
        finish();
    }

    /**
     * Marks that the current trip changed here, so back and finishWithSelectedTrip hand it back
     * even when it equals the caller's id.
     */
    public void rememberTripId(String tripId) {
        tripIdChanged = true;
        this.tripId = tripId;
    }

    @Override
    public void onBackPressedSupport() {
        // Back returns the remembered trip as RESULT_TRIP_SELECTED and clears the flag; if nothing
        // changed, no result is set.
        if (tripIdChanged) {
            Intent intent = new Intent();
            intent.putExtra("tripId", tripId);
            setResult(RESULT_TRIP_SELECTED, intent);
            tripIdChanged = false;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View view) {
        // The edit button enters edit mode and the complete button leaves it; any other click,
        // which is the delete view, asks the fragment to confirm deletion.
        if (view.getId() == R.id.title_bar_more) {
            tripListFragment.enterEditMode();
        } else if (view.getId() == R.id.title_bar_next) {
            tripListFragment.exitEditMode();
        } else {
            tripListFragment.showDeleteDialog();
        }
    }
}
