/*
 * Shows one device's geofence on a map with its radius, place name and address, and lets the user
 * create, edit, delete or switch that fence on and off. The device id and fence come in through
 * the newInstance arguments and are restored from saved state. The map view is added as a child
 * fragment, and each onUpdate it reports runs checkLocationAndShow, which shows either the fence
 * panel with its marker or the create panel behind a location-permission request. Create and edit
 * open EditFenceFragment for a result, and a result code of 1 replaces the fence. Delete and
 * on/off requests go through FenceService, and the local fence changes only on a true response.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.net.service.FenceService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.DMapView;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import org.json.JSONObject;

public class FenceDetailFragment extends BaseFragment implements View.OnClickListener, UpdateListener {

    /**
     * Request codes for the edit screen. onFragmentResult handles both the same way, so either one
     * can replace the fence.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_CREATE = 2;

    private TextView titleView;
    private ImageView backView;
    private TextView nextView;
    private DMapView mapView;
    private TextView tipView;

    private View locationView;
    private ImageView zoomUpView;
    private ImageView zoomDownView;
    private ImageView titleBg;
    private View titleContainer;

    private View statusContainer;

    private View createContainer;
    private TextView createTv;

    private View editContainer;
    private TextView radiusText;
    private TextView poiText;
    private TextView addressText;
    private TextView deleteTv;
    private TextView editTv;

    private String deviceId;
    /**
     * The fence on screen. Null, or a zero latitude or longitude, means there is no fence. Edit
     * results and successful status toggles replace or mutate it.
     */
    private DeviceFence fence;

    /**
     * The keys "extra_device" and "extra_fence" must match the ones read in onCreate and written
     * in onSaveInstanceState.
     */
    public static FenceDetailFragment newInstance(String deviceId, DeviceFence deviceFence) {
        FenceDetailFragment fragment = new FenceDetailFragment();
        Bundle args = new Bundle();
        args.putString("extra_device", deviceId);
        args.putParcelable("extra_fence", deviceFence);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or saved state, deviceId and fence stay null and the screen falls into
        // the no-fence state in checkLocationAndShow.
        if (getArguments() != null) {
            deviceId = getArguments().getString("extra_device");
            fence = getArguments().getParcelable("extra_fence");
        }
        // Saved state is read after the arguments, so it wins. A fence that an edit result
        // replaced therefore survives recreation, instead of reverting to the one passed to
        // newInstance.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("extra_device");
            fence = savedInstanceState.getParcelable("extra_fence");
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_fence, container);
        initViews(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE || requestCode == REQUEST_EDIT) {
            // Only result code 1 is taken as success. Any other code leaves the current fence and
            // views untouched.
            if (resultCode == 1) {
                fence = data.getParcelable(EditFenceFragment.EXTRA_DEVICE_FENCE);
                showFenceInfo();
                // The text panel updates at once, but the map marker is redrawn 500 ms later
                // through mSafeHandler.
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFenceOnMap();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_device", deviceId);
        outState.putParcelable("extra_fence", fence);
    }

    private void initViews(View view, Bundle savedInstanceState) {
        titleContainer = view.findViewById(R.id.title_container);
        View pad = titleContainer.findViewById(R.id.pad);
        backView = titleContainer.findViewById(R.id.title_bar_return);
        titleView = titleContainer.findViewById(R.id.title_bar_title);
        nextView = titleContainer.findViewById(R.id.title_bar_next);
        titleBg = titleContainer.findViewById(R.id.title_bg);
        titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
        // The pad view reserves the height of the status bar above the title
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        // The pad height is set to the status bar height in pixels, so the title bar starts just
        // below the status bar.
        params.height = StatusBarUtils.getStatusBarHeight((Context) _mActivity);
        pad.setLayoutParams(params);

        // The map view comes from the application's map manager. Registering this fragment as its
        // UpdateListener is what drives checkLocationAndShow through onUpdate.
        mapView = BaseApplication.from(_mActivity).getMapManager().getDMapView(_mActivity);
        mapView.setUpdateListener(this);
        // Places the map into the R.id.map container as a child fragment. The commit is
        // asynchronous, so the map is not attached when this line returns.
        getChildFragmentManager().beginTransaction().add(R.id.map, mapView).commit();

        locationView = view.findViewById(R.id.location);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.stopTracking();
            }
        });
        tipView = view.findViewById(R.id.tip);
        zoomUpView = view.findViewById(R.id.zoom_up);
        zoomDownView = view.findViewById(R.id.zoom_down);

        statusContainer = view.findViewById(R.id.status_container);
        // Being clickable, the status container consumes taps made on it.
        statusContainer.setClickable(true);

        createContainer = view.findViewById(R.id.create_container);
        createTv = createContainer.findViewById(R.id.create_tv);

        editContainer = view.findViewById(R.id.edit_container);
        radiusText = editContainer.findViewById(R.id.text1);
        poiText = editContainer.findViewById(R.id.text2);
        addressText = editContainer.findViewById(R.id.text3);
        deleteTv = editContainer.findViewById(R.id.delete_tv);
        editTv = editContainer.findViewById(R.id.edit_tv);

        setTitle(getString(R.string.dc_el_fence));
        createTv.setOnClickListener(this);
        editTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Reuses the single right-hand title button. Each call makes it visible and replaces its text,
     * background and listener, so repeated calls never stack listeners.
     */
    private void setNextAction(String title, int background, View.OnClickListener listener) {
        nextView.setVisibility(View.VISIBLE);
        nextView.setText(title);
        nextView.setBackground(ContextCompat.getDrawable(_mActivity, background));
        nextView.setOnClickListener(listener);
    }

    @Override
    public void onUpdate() {
        // Runs on every map update, so the fence-or-create decision and the permission request can
        // run more than once.
        checkLocationAndShow();
        mapView.setIcons(zoomUpView, zoomDownView);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three panel buttons. Any other view passed here is
        // ignored.
        if (v.getId() == R.id.create_tv) {
            openCreateFence();
        } else if (v.getId() == R.id.edit_tv) {
            openEditFence();
        } else if (v.getId() == R.id.delete_tv) {
            confirmDelete();
        }
    }

    private void checkLocationAndShow() {
        // A fence counts as present only with latitude and longitude both non-zero. A fence at 0
        // is treated like no fence at all.
        boolean valid = fence != null && fence.getCoordinatesLat() != 0 && fence.getCoordinatesLng() != 0;
        if (valid) {
            showFenceInfo();
            showFenceOnMap();
        } else {
            showNoFence();
            // Without a fence the map needs location access; leave the screen if it is refused
            CustomActivity activity = (CustomActivity) _mActivity;
            // When access is granted, showFenceOnMap finds no valid fence and only calls
            // mapView.reload.
            activity.requestPermissionsWithRationale(null, () -> showFenceOnMap(), () -> _mActivity.finish(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION});
        }

    }

    private void showNoFence() {
        setTitle(getString(R.string.dc_el_fence_not_create));
        createContainer.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.GONE);
    }

    private void showFenceOnMap() {
        // Repeats the validity test from checkLocationAndShow, because this method is also reached
        // from edit results and status changes.
        if (fence != null && fence.getCoordinatesLat() != 0 && fence.getCoordinatesLng() != 0) {
            // An enabled fence is drawn with the red icon and red fill and stroke colours, and a
            // disabled one with the grey set. Both calls pass lat, lng, radius and poi in the same
            // order.
            if (fence.getStatus()) {
                mapView.addMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(),
                        R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657),
                        ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
            } else {
                mapView.addMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(),
                        R.mipmap.dc_ic_fence_map_grey, ContextCompat.getColor(_mActivity, R.color.dc_text_color_666), ContextCompat.getColor(_mActivity, R.color.dc_color_1a666666),
                        ContextCompat.getColor(_mActivity, R.color.dc_color_a4a4a4));
            }
        } else {
            mapView.reload();
        }
    }

    private void openCreateFence() {
        // Builds a blank fence carrying only this device id and a radius of 1. EditFenceFragment
        // fills in the rest, and the result comes back under REQUEST_CREATE.
        DeviceFence fence = new DeviceFence();
        fence.setDeviceId(deviceId);
        fence.setRadius(1);
        startForResult(EditFenceFragment.newInstance(fence), REQUEST_CREATE);
    }

    private void openEditFence() {
        // Passes the current fence. The edit button sits in the edit panel, which is shown only
        // for a valid, non-null fence.
        startForResult(EditFenceFragment.newInstance(fence), REQUEST_EDIT);
    }

    private void confirmDelete() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessageText((CharSequence) getString(R.string.dc_el_fence_delete));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only the confirm button starts the delete request; cancel runs an empty listener.
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFence();
            }
        });
        dialog.show();
    }

    private void deleteFence() {
        // The progress spinner is hidden in both onResponse and onError, so it never stays up
        // after a reply.
        showCircleProgress();
        FenceService<Boolean> fenceService = new FenceService<Boolean>(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                if (response != null && response) {
                    showSnack(getString(R.string.delete_success));
                    // A successful delete finishes the whole hosting activity rather than popping
                    // this fragment.
                    _mActivity.finish();
                } else {
                    showSnack(getString(R.string.delete_fail));
                }
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                // When the network is reported unavailable, the network-unavailable hint is shown;
                // otherwise the server's message is shown.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                } else {
                    showSnack(message);
                }
            }
        }) {
            @Override
            public Boolean parse(JSONObject o) {
                // optBoolean returns false when "resultBodyObject" is missing or not a boolean, so
                // such replies count as failures.
                return o.optBoolean("resultBodyObject");
            }
        };
        // Uses the fence's own device id rather than the deviceId field. The fence is non-null
        // here because delete is reachable only from the edit panel.
        fenceService.deleteFence(fence.getDeviceId());
    }

    /**
     * Requires a non-null fence. It swaps the create panel for the edit panel and picks full or
     * faded (_30) text colours from getStatus.
     */
    private void showFenceInfo() {
        updateStatusViews();

        createContainer.setVisibility(View.GONE);
        editContainer.setVisibility(View.VISIBLE);

        if (fence.getStatus()) {
            radiusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.dc_color_12c6ce));
        } else {
            radiusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.dc_color_12c6ce_30));
        }

        if (fence.getStatus()) {
            poiText.setTextColor(ContextCompat.getColor(_mActivity, R.color.dc_text_color_333));
        } else {
            poiText.setTextColor(ContextCompat.getColor(_mActivity, R.color.dc_text_color_333_30));
        }

        if (fence.getStatus()) {
            addressText.setTextColor(ContextCompat.getColor(_mActivity, R.color.dc_text_color_333));
        } else {
            addressText.setTextColor(ContextCompat.getColor(_mActivity, R.color.dc_text_color_333_30));
        }


        // The radius is passed as the format argument of the dc_el_fence_edit_text1 string.
        radiusText.setText(getString(R.string.dc_el_fence_edit_text1, fence.getRadius()));
        poiText.setText(fence.getPoi());
        addressText.setText(fence.getAddress());
    }

    public void updateStatusViews() {
        // The title, button text, button background and tip visibility all follow getStatus. For
        // example, when the status is true the title is the open text, the button reads close on a
        // red background, the tip shows, and a tap calls setFenceStatus(false).
        setTitle(getString(fence.getStatus() ? R.string.dc_el_fence_open : R.string.dc_el_fence_close));
        setNextAction(fence.getStatus() ? getString(R.string.dc_action_close) : getString(R.string.dc_action_open),
                fence.getStatus() ? R.drawable.dc_bg_ff4657_round15 : R.drawable.dc_bg_12c6ce_round15,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the status when tapped, so the request always asks for the
                        // opposite of the current local state.
                        setFenceStatus(!fence.getStatus());
                    }
                });
        tipView.setVisibility(fence.getStatus() ? View.VISIBLE : View.GONE);
    }

    /**
     * The local fence changes only after onResponse. Only a true response applies the new
     * status. onError leaves the fence and views as they were.
     */
    private void setFenceStatus(boolean status) {
        showCircleProgress();
        FenceService<Boolean> fenceService = new FenceService<Boolean>(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                if (response != null && response) {
                    // The status is set before the views and marker are redrawn, so both pick up
                    // the new colours and texts.
                    fence.setStatus(status);
                    updateStatusViews();
                    showFenceOnMap();
                    showFenceInfo();
                }
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
            }
        }) {
            @Override
            public Boolean parse(JSONObject o) {
                return o.optBoolean("resultBodyObject");
            }
        };
        // The request sends the target status. A false or null reply leaves everything unchanged
        // and shows no message.
        fenceService.updateFenceStatus(fence.getDeviceId(), status);
    }

}
