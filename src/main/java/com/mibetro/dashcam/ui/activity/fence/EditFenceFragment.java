/*
 * Edits one device fence on a map. The user places the fence by tapping a map point of interest,
 * by tapping any map spot while the fence has no location, or by picking a result from
 * FencePoiSearchFragment. The radius of 1 to 300 is then set with a seek bar or up/down buttons.
 * The three placement paths store coordinates converted by fromGpsToAmap in a private copy, but
 * draw the marker at the unconverted position. onUpdate decides from the stored coordinates
 * whether saving creates or updates, and a successful save returns the copy as fragment result 1
 * before the screen pops.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.net.service.FenceService;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.map.DMapView;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.LatLng2;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiEntity;
import android.location.Location;

import org.json.JSONObject;

public class EditFenceFragment extends BaseFragment implements View.OnClickListener, UpdateListener, DMapView.AddressCallback {
    /**
     * These are the radius bounds, and the seek bar maps its 0–100 progress onto 0–MAX_RADIUS. The
     * code below also uses the literals 1 and 300 for these bounds, so changing the range means
     * changing both.
     */
    public static int MIN_RADIUS = 1;
    public static int MAX_RADIUS = 300;
    public static String EXTRA_DEVICE_FENCE = "extra_device_fence";
    private static final int REQUEST_POI = 1;

    private DMapView mapView;
    private View seekContainer;
    private ImageView upButton;
    private ImageView downButton;
    private SeekBar seekBar;
    private TextView radiusText;

    private View locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private View titleContainer;
    private ImageView titleBackground;
    private ImageView returnButton;
    private TextView nextButton;
    private TextView titleText;
    private View editPoiContainer;

    /**
     * True while the fence has no coordinates, as set by onUpdate. It gates onAddressResult, picks
     * createFence over updateFence, and selects the create or update snack messages.
     */
    private boolean creating;

    /**
     * Private copy built by setFence. Every edit goes here, and this object is what is saved, kept
     * in instance state and returned to the caller.
     */
    private DeviceFence fence;

    /**
     * Keeps the save button disabled from finger-down until a map tap has resolved. pressed tracks
     * whether a finger is down, and mapClicked whether a click is still waiting for its
     * onPoiClick.
     */
    private MapEventListener poiListener = new MapEventListener() {
        private boolean pressed;
        private boolean mapClicked;

        @Override
        public void onClick() {
            mapClicked = true;
        }

        @Override
        public void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    nextButton.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    // After a click the button stays off until onPoiClick clears mapClicked,
                    // unless the finger is still down then.
                    if (!mapClicked){
                        nextButton.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void onPoiClick(PoiEntity poi, MapOptions options) {
            //点选fence位置
            poi.setName(DashCamUtils.getLocationText(_mActivity, options));
            poi.setAddress(DashCamUtils.getLocationDescription(_mActivity, options));

            mapClicked = false;
            if (!pressed){
                nextButton.setEnabled(true);
            }
            // The stored coordinates are converted by the map manager, while the marker below is
            // drawn at the unconverted poi position.
            Location latLng2 = BaseApplication.from(getContext()).getMapManager().fromGpsToAmap(getContext(), poi.getLatitude(), poi.getLongitude());
            fence.setCoordinatesLat(latLng2.getLatitude());
            fence.setCoordinatesLng(latLng2.getLongitude());
            fence.setPoi(poi.getName());
            fence.setAddress(poi.getAddress());
            mapView.addMarker(poi.getLatitude(), poi.getLongitude(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red,
                    ContextCompat.getColor(_mActivity, R.color.black),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
            AppLog.logDebug(" map ", " onPointSelect " + poi.toString());
        }
    };

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_edit_fence, container);
        initViews(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.up) {
            increaseRadius();
        } else if (v.getId() == R.id.down) {
            decreaseRadius();
        } else if (v.getId() == R.id.location) {
            mapView.stopTracking();
        } else if (v.getId() == R.id.title_bar_next) {
            saveFence();
        } else if (v.getId() == R.id.edit_poi_container) {
            // The chosen place comes back through onFragmentResult under request code REQUEST_POI.
            startForResult(FencePoiSearchFragment.newInstance(), REQUEST_POI);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceFence targetFence = null;
        // Saved state wins over the arguments, so edits made before recreation are kept. setFence
        // then copies whichever fence was found.
        if (savedInstanceState != null) {
            targetFence = savedInstanceState.getParcelable(EXTRA_DEVICE_FENCE);
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                targetFence = arguments.getParcelable(EXTRA_DEVICE_FENCE);
            }
        }
        setFence(targetFence);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only result code 1 is handled, and it reads the lat, lng, name and address extras sent
        // back by the search screen.
        if (requestCode == REQUEST_POI && resultCode == 1) {
            if (data != null) {
                final double lat = data.getDouble("lat");
                final double lng = data.getDouble("lng");
                String poi = data.getString("name");
                String address = data.getString("address");
                fence.setPoi(poi);
                fence.setAddress(address);
                Location latLng2 = BaseApplication.from(getContext()).getMapManager().fromGpsToAmap(getContext(), lat, lng);
                fence.setCoordinatesLat(latLng2.getLatitude());
                fence.setCoordinatesLng(latLng2.getLongitude());
                // The marker uses the unconverted lat and lng captured as final locals, and is
                // posted through mSafeHandler with a 200 ms delay.
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapView.addMarker(lat, lng, fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red,
                                ContextCompat.getColor(_mActivity, R.color.black),
                                ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657),
                                ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
                    }
                }, 200);
                // A picked place gives the fence a location, so the radius controls that onUpdate
                // may have disabled are turned back on.
                downButton.setEnabled(true);
                upButton.setEnabled(true);
                seekBar.setEnabled(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE_FENCE, fence);
    }

    private void initViews(View view, Bundle savedInstanceState) {
        titleContainer = view.findViewById(R.id.title_container);
        View pad = titleContainer.findViewById(R.id.pad);
        returnButton = titleContainer.findViewById(R.id.title_bar_return);
        titleText = titleContainer.findViewById(R.id.title_bar_title);
        nextButton = titleContainer.findViewById(R.id.title_bar_next);
        titleBackground = titleContainer.findViewById(R.id.title_bg);
        titleBackground.setImageResource(R.drawable.dc_bg_map_title_bar);
        // The pad view takes the status bar height so the title bar content sits below the status
        // bar.
        ConstraintLayout.LayoutParams padParams = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        padParams.height = StatusBarUtils.getStatusBarHeight((Context) _mActivity);
        pad.setLayoutParams(padParams);
        // The map is a fragment from the map manager, added as a child into edie_map. Its onUpdate
        // callback runs the location-dependent setup.
        mapView = BaseApplication.from(_mActivity).getMapManager().getDMapView(_mActivity);
        mapView.setUpdateListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.edie_map, mapView).commit();
        locationButton = view.findViewById(R.id.location);
        locationButton.setOnClickListener(this);
        zoomUpButton = view.findViewById(R.id.zoom_up);
        zoomDownButton = view.findViewById(R.id.zoom_down);
        setTitleText(getString(R.string.dc_el_fence_edit));
        seekContainer = view.findViewById(R.id.seek_container);
        seekContainer.setClickable(true);
        upButton = view.findViewById(R.id.up);
        downButton = view.findViewById(R.id.down);
        seekBar = view.findViewById(R.id.seek);

        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        radiusText = view.findViewById(R.id.text1);

        mapView.setEventListener(poiListener);
        mapView.setAddressCallback(this);

        ImageView bgImageView = new ImageView(_mActivity);
        bgImageView.setImageResource(R.mipmap.dc_bg_remote_park_mark);
        mapView.addOverlay(31.114371, 121.498144, bgImageView, false);
        // Progress is the radius as a percent of MAX_RADIUS with integer division, so radius 150
        // gives 50 and radius 2 gives 0.
        seekBar.setProgress(fence.getRadius() * 100 / MAX_RADIUS);
        radiusText.setText(getString(R.string.dc_el_fence_edit_text2,fence.getRadius()));
        nextButton.setText(R.string.dc_el_fence_save);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setBackground(ContextCompat.getDrawable(_mActivity, R.drawable.dc_bg_12c6ce_round15));
        nextButton.setOnClickListener(this);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        editPoiContainer = view.findViewById(R.id.edit_poi_container);
        editPoiContainer.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps 0–100 back to 0–300 and clamps to at least 1. Progress 0 gives radius 1 and
                // progress 8 gives 24, so dragging yields only 1 or multiples of 3.
                int newRadius = progress * 300 / 100;
                newRadius = Math.max(1,newRadius);
                fence.setRadius(newRadius);
                mapView.setMode(fence.getRadius());
                radiusText.setText(getString(R.string.dc_el_fence_edit_text2,fence.getRadius()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * A non-null fence is stored under EXTRA_DEVICE_FENCE, which onCreate reads back from the
     * arguments.
     */
    public static EditFenceFragment newInstance(DeviceFence fence) {
        EditFenceFragment fragment = new EditFenceFragment();
        Bundle bundle = new Bundle();
        if (fence != null) {
            bundle.putParcelable(EXTRA_DEVICE_FENCE, fence);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * The map calls this through UpdateListener. It attaches the zoom buttons, then sets up the
     * screen for either a new fence or an existing one.
     */
    @Override
    public void onUpdate() {
        mapView.setIcons(zoomUpButton, zoomDownButton);
        // A zero latitude or longitude means no location yet. The fence is treated as new,
        // the radius controls stay off until a place is picked, and saving does nothing.
        if (fence.getCoordinatesLat() == 0 || fence.getCoordinatesLng() == 0){
            creating = true;
            seekBar.setEnabled(false);
            downButton.setEnabled(false);
            upButton.setEnabled(false);
            mapView.clearMarkers();
        } else {
            creating = false;
            seekBar.setEnabled(true);
            downButton.setEnabled(true);
            upButton.setEnabled(true);
            // An existing fence shows its radius on the seek bar and its marker at the stored
            // coordinates.
            seekBar.setProgress(fence.getRadius() * 100 / MAX_RADIUS);
            mapView.addMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red,
                    ContextCompat.getColor(_mActivity, R.color.black),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        }
    }

    /**
     * Copies deviceId, address, poi, radius, both coordinates and status into a new DeviceFence,
     * so edits change only this copy until it is returned.
     */
    public void setFence(DeviceFence fence) {
        this.fence = new DeviceFence();
        this.fence.setDeviceId(fence.getDeviceId());
        this.fence.setAddress(fence.getAddress());
        this.fence.setPoi(fence.getPoi());
        this.fence.setRadius(fence.getRadius());
        this.fence.setCoordinatesLat(fence.getCoordinatesLat());
        this.fence.setCoordinatesLng(fence.getCoordinatesLng());
        this.fence.setStatus(fence.getStatus());
    }

    @Override
    public void onAddressResult(double lat, double lng, MapOptions mapOptions) {
        if (creating){
            //点地图任意区域
            seekBar.setEnabled(true);
            downButton.setEnabled(true);
            upButton.setEnabled(true);
            fence.setRadius(1);
            fence.setAddress(mapOptions.getSubtitle());
            fence.setPoi(mapOptions.getTitle());
            Location latLng2 = BaseApplication.from(getContext()).getMapManager().fromGpsToAmap(getContext(), lat, lng);
            fence.setCoordinatesLat(latLng2.getLatitude());
            fence.setCoordinatesLng(latLng2.getLongitude());
            mapView.addMarker(lat, lng, fence.getRadius(), fence.getAddress(), R.mipmap.dc_ic_fence_map_red,
                    ContextCompat.getColor(_mActivity, R.color.black),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        }
    }

    /**
     * Steps the radius down by getRadiusStep and keeps the seek bar, map and label in step. For
     * example, radius 100 at progress 33 steps by 10 to 90, and progress becomes 30.
     */
    private void decreaseRadius() {
        int oldR = fence.getRadius();
        // A radius of 1 or less is the floor, so the button then does nothing.
        if (oldR <= 1){
            return;
        }
        int radius = Math.max(oldR - getRadiusStep(seekBar.getProgress()), 0);
        float progress = radius / 300.0F * 100.0F;
        seekBar.setProgress((int) progress);
        AppLog.logDebug("map", "seekDown " + radius + "    " + progress);
        // This runs after setProgress on purpose. A changed progress fires onProgressChanged,
        // which stores progress times 3, so setting the radius here keeps the exact stepped value.
        fence.setRadius(radius);
        mapView.setMode(fence.getRadius());
        radiusText.setText(getString(R.string.dc_el_fence_edit_text2, radius));
    }

    /**
     * Mirror of decreaseRadius, capped at 300. For example, radius 20 at progress 6 steps by 5 to
     * 25, and progress becomes 8, since 8.33 is truncated.
     */
    private void increaseRadius() {
        int oldR = fence.getRadius();
        if (oldR >= 300) return;
        int radius = Math.min(oldR + getRadiusStep(seekBar.getProgress()), 300);
        float progress = radius / 300.0F * 100.0F;
        seekBar.setProgress((int) progress);
        AppLog.logDebug("map", "seekUp " + radius + "    " + progress);
        // If setProgress fired onProgressChanged, it stored 8 × 3 = 24, and this line restores 25.
        fence.setRadius(radius);
        mapView.setMode(fence.getRadius());
        radiusText.setText(getString(R.string.dc_el_fence_edit_text2, radius));
    }

    // Step size for the up/down buttons grows with the current seek progress
    private int getRadiusStep(int progress) {
        int radius;
        // For a bar in step with the radius, progress below 5 means radius under 15, below 20
        // means under 60, and below 50 means under 150.
        if (progress < 5) {
            radius = 1;
        } else if (progress < 20) {
            radius = 5;
        } else if (progress < 50) {
            radius = 10;
        } else {
            radius = 25;
        }
        return radius;
    }

    private void saveFence(){
        // This is the same zero test as in onUpdate, so a fence without a location is never sent.
        if (fence.getCoordinatesLat() == 0 || fence.getCoordinatesLng() == 0){
            return;
        }
        showCircleProgress();
        FenceService<Boolean> fenceService = new FenceService<Boolean>(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                // On true, the status is set to true and the fence is returned as result 1. The
                // screen pops whether the server answered true or false.
                if (response){
                    if (creating){
                        showSnack(getString(R.string.dc_el_fence_create_success));
                    } else {
                        showSnack(getString(R.string.dc_el_fence_update_success));
                    }
                    Bundle bundle = new Bundle();
                    fence.setStatus(true);
                    bundle.putParcelable(EditFenceFragment.EXTRA_DEVICE_FENCE, fence);
                    setFragmentResult(1, bundle);
                } else {
                    if (creating){
                        showSnack(getString(R.string.dc_el_fence_create_fail));
                    } else {
                        showSnack(getString(R.string.dc_el_fence_update_fail));
                    }
                }
                pop();
            }

            // An error only hides the progress and shows the failure snack. There is no pop, so
            // the user stays on the edit screen.
            @Override
            public void onError(int errorCode, String error) {
                hideCircleProgress();
                if (creating){
                    showSnack(getString(R.string.dc_el_fence_create_fail));
                } else {
                    showSnack(getString(R.string.dc_el_fence_update_fail));
                }
            }
        }) {
            @Override
            public Boolean parse(JSONObject response) {
                // optBoolean reads a missing or non-boolean resultBodyObject as false, which
                // onResponse reports as a failure.
                return response.optBoolean("resultBodyObject");
            }
        };
        // creating, as last set by onUpdate, chooses between the create and update requests.
        if (creating){
            fenceService.createFence(fence);
        } else {
            fenceService.updateFence(fence);
        }
    }
}
