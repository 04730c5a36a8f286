/*
 * Shows a map centred on the device location and lets the user send a chosen place back as a
 * RESULT_OK intent with latitude, longitude, poiname and poi string extras. onViewCreated places
 * the map view as a child fragment and starts locating, and each fix binds mapListener at the new
 * coordinates. The listener's touch, click and POI callbacks share the moving and touching flags
 * to keep the send button disabled while a finger is down or a POI update is pending. resolveTitle
 * and formatAddress both produce display text and fill poiName and address, which the send button
 * reads along with the coordinates of the last fix.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.PoiDetailListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiDetail;
import com.mibetro.midrive.base.map.model.PoiEntity;

@Route(path = "/app_third/publish/poiselector")
public class PoiSelectorFragment extends AbstractAppActivity implements View.OnClickListener {

    private MapView2 mapView;
    private TextView nameView, addressView;
    private ImageView locateButton;
    private ImageView zoomUpButton, zoomDownButton;
    private TextView sendButton;

    private LocationManager2 locationManager;

    /**
     * latitude and longitude change only in locateToCurrentPosition; poiName and address change
     * only in resolveTitle and formatAddress.
     */
    private double latitude, longitude;
    private boolean moving;// map is moving
    private boolean touching;// screen is touched
    private String poiName, address;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moving = false;
        touching = false;
        locationManager = BaseApplication.from(getContext()).getMapManager().getLocationManager(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is assigned in onViewCreated, and its lifecycle calls here and below forward the
        // host's events to it.
        mapView.onDestroy();
        if (locationManager != null) {
            locationManager.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Keeps the send button in step with the map: disabled while touching or waiting for a POI
     * update, enabled once both are done.
     */
    private MapEventListener mapListener = new MapEventListener() {
        @Override
        public void onClick() {
            // A map click marks a pending update, so the later ACTION_UP does not re-enable send;
            // only onPoiClick clears the flag.
            moving = true;
        }

        @Override
        public void onTouch(MotionEvent e) {
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    sendButton.setEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touching = false;
                    // A finger lift re-enables send only if no update is pending. For a tap,
                    // onClick sets moving, ACTION_UP leaves send disabled, and onPoiClick then
                    // enables it.
                    if (!moving) {
                        sendButton.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void onPoiClick(PoiEntity poi, MapOptions options) {
            moving = false;
            // If a finger is still down, send stays disabled until ACTION_UP or ACTION_CANCEL.
            if (!touching) {
                sendButton.setEnabled(true);
            }
            String title = resolveTitle(getContext(), options);
            String showAddress = formatAddress(getContext(), options);
            showLocationText(title, showAddress);
        }
    };

    private void locateToCurrentPosition() {
        showCircleProgress();
        locationManager.startLocation(new PoiDetailListener() {

            @Override
            public void onPoiSelected(PoiDetail entity) {
                hideCircleProgress();
                // fall back to a default position when no location is available
                if(entity.getLatitude() == 0 && entity.getLongitude() ==0) {
                    latitude = 31.2295802518; longitude = 121.4742287994;
                } else {
                    latitude = entity.getLatitude();
                    longitude = entity.getLongitude();
                }
                // The listener is bound again at each fix, so the locate button re-centres the map
                // on the new coordinates.
                mapView.bindEventListener(latitude, longitude, mapListener);
            }
        }, true);
    }

    @Override
    public String getTitle() {
        return getString(R.string.publish_add_position);
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        layoutInflater.inflate(R.layout.fragment_publish_select_location, viewGroup);
    }


    @Override

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = BaseApplication.from(getContext()).getMapManager().getMapView(getContext(), 0);

        // The map view is itself a fragment, placed into the R.id.map container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map, mapView)
                .commit();

        nameView = view.findViewById(R.id.name);
        addressView = view.findViewById(R.id.address);
        locateButton = view.findViewById(R.id.location);
        zoomUpButton = view.findViewById(R.id.zoom_up);
        zoomDownButton = view.findViewById(R.id.zoom_down);
        sendButton = view.findViewById(R.id.send_location);
        // The zoom buttons are handed to the map view, which handles their clicks.
        mapView.setIcons(zoomUpButton, zoomDownButton);
        locateButton.setEnabled(true);
        locateButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        locateToCurrentPosition();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_location) {
            Intent intent = new Intent();
            // Sends the same keys LocationPickerFragment returns; poiName and address stay null if
            // no POI update has set them.
            intent.putExtra("latitude", String.valueOf(latitude));
            intent.putExtra("longitude", String.valueOf(longitude));
            intent.putExtra("poiname", poiName);
            intent.putExtra("poi", address);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (view.getId() == R.id.location) {
            locateToCurrentPosition();
        }

    }

    /**
     * When getShowTraffic() is false it returns the network-error string. An empty title returns
     * the unknown string. In both cases poiName keeps its earlier value, and only a non-empty
     * title is stored in it.
     */
    public String resolveTitle(Context context, MapOptions options) {
        if(options.getShowTraffic()) {
            if(TextUtils.isEmpty(options.getTitle())) {
                return context.getString(R.string.publish_location_unknow);
            } else {
                poiName = options.getTitle();
                return options.getTitle();
            }
        } else {
            return context.getString(R.string.publish_location_net_error);
        }
    }

    private void showLocationText(String title, String address) {
        // An empty title falls back to the unknown string, and an empty address hides the address
        // line.
        if(TextUtils.isEmpty(title)) {
            nameView.setText(R.string.publish_location_unknow);
        } else {
            nameView.setText(title);
        }
        if(TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        }
    }

    /**
     * Returns the subtitle for display, with the nearby suffix when getShowCompass() is true. It
     * stores in the address field the summary (or the label when the summary is empty) followed by
     * the non-empty extra, content and action. Summary "A", extra "B" and empty content and action
     * give the address "AB". An empty subtitle returns the unknown string and leaves the address
     * unchanged.
     */
    public String formatAddress(Context context, MapOptions options) {
        if(options.getShowTraffic()) {
            if(TextUtils.isEmpty(options.getSubtitle())){
                return context.getString(R.string.publish_location_unknow);
            } else if(options.getShowCompass()) {
                StringBuilder sb = new StringBuilder();
                if(!TextUtils.isEmpty(options.getSummary())) {
                    sb.append(options.getSummary());
                } else {
                    sb.append(options.getLabel());
                }
                if(!TextUtils.isEmpty(options.getExtra())) {
                    sb.append(options.getExtra());
                }
                if(!TextUtils.isEmpty(options.getContent())) {
                    sb.append(options.getContent());
                }
                if(!TextUtils.isEmpty(options.getAction())) {
                    sb.append(options.getAction());
                }
                address = sb.toString();
                return options.getSubtitle() + context.getString(R.string.publish_loocation_nearby);
            } else {
                StringBuilder sb = new StringBuilder();
                if(!TextUtils.isEmpty(options.getSummary())) {
                    sb.append(options.getSummary());
                } else {
                    sb.append(options.getLabel());
                }
                if(!TextUtils.isEmpty(options.getExtra())) {
                    sb.append(options.getExtra());
                }
                if(!TextUtils.isEmpty(options.getContent())) {
                    sb.append(options.getContent());
                }
                if(!TextUtils.isEmpty(options.getAction())) {
                    sb.append(options.getAction());
                }
                address = sb.toString();
                return options.getSubtitle();
            }
        } else {
            return context.getString(R.string.publish_location_net_error);
        }
    }

}
