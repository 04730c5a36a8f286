/*
 * Lets the user choose their current location on a map and returns it to the calling activity.
 * onCreate mounts a map fragment and immediately starts a location request; the locate button
 * repeats that request. The send button returns latitude and longitude as strings plus poiName
 * with RESULT_OK and finishes. poiName is filled only as a side effect of getAddressText, so the
 * result carries whatever that method last stored, or null if it never stored anything.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.LocationManager;
import com.mibetro.midrive.base.map.MapFragment;
import com.mibetro.midrive.base.map.listener.LocationListener;
import com.mibetro.midrive.base.map.model.LocationInfo;

public class PublishLocationActivity extends BaseActivity implements View.OnClickListener {

    MapFragment mapView;

    private TextView nameView;

    private TextView addressView;

    private ImageView locateButton;

    private ImageView zoomUpButton;

    private ImageView zoomDownButton;

    TextView sendButton;

    private LocationManager locationManager;

    /**
     * Both start at 0.0 and are sent back as text, so an unset position returns "0.0".
     */
    double latitude;

    double longitude;

    /**
     * Both flags are reset to false in onCreate before the first locate call.
     */
    boolean isLocated;

    boolean isLocating;

    private String poiName;

    LocationListener locateListener = new LocateListener(this);

    /**
     * Shows loading and asks the location manager for a fix, with LocateCallback receiving the
     * result and true as the second argument.
     */
    private void locate() {
        showLoading();
        locationManager.requestLocation(new LocateCallback(this), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_location);
        setTitle(R.string.publish_location);
        isLocated = false;
        isLocating = false;
        // Comes from the application's map provider and is stopped in onDestroy if one was
        // obtained.
        locationManager = BaseApplication.getInstance(this).getMapProvider().getLocationManager(this);
        initViews(savedInstanceState);
        locate();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map fragment's lifecycle calls are forwarded by hand in onDestroy, onPause, onResume
        // and onSaveInstanceState.
        mapView.onDestroy();
        if (locationManager != null) {
            locationManager.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {
        // String.valueOf keeps full double precision; a latitude of 31.2 is sent as "31.2".
        if (v.getId() == R.id.send_location) {
            Intent intent = new Intent();
            intent.putExtra("latitude", String.valueOf(latitude));
            intent.putExtra("longitude", String.valueOf(longitude));
            intent.putExtra("poi", poiName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.location) {
            locate();
        }
    }

    /**
     * Gives the address when the lookup succeeded and is non-empty, the unknown-location text when
     * it succeeded but is empty, and the network-error text when it failed. The parameter named
     * resources is a Context used only for strings.
     */
    public String getLocationName(Context resources, LocationInfo info) {
        if (info.isSuccess()) {
            if (TextUtils.isEmpty(info.getAddress())) {
                return resources.getString(R.string.publish_location_unknow);
            } else {
                return info.getAddress();
            }
        } else {
            return resources.getString(R.string.publish_location_net_error);
        }
    }

    /**
     * Returns the display text for the point of interest. A nearby result appends the nearby
     * suffix to the poi. Failure or an empty poi returns the error or unknown text without
     * touching poiName.
     */
    public String getAddressText(Context resources, LocationInfo info) {
        if (info.isSuccess()) {
            if (TextUtils.isEmpty(info.getPoi())) {
                return resources.getString(R.string.publish_location_unknow);
            } else {
                // The address parts are joined into the poi text sent back to the caller
                if (info.isNearby()) {
                    // Parts are concatenated with no separators, in the order city (or province
                    // when city is empty), district, street, number. A city "A", district "B",
                    // street "C" and number "5" give "ABC5".
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(info.getCity())) {
                        stringBuilder.append(info.getCity());
                    } else {
                        stringBuilder.append(info.getProvince());
                    }
                    if (!TextUtils.isEmpty(info.getDistrict())) {
                        stringBuilder.append(info.getDistrict());
                    }
                    if (!TextUtils.isEmpty(info.getStreet())) {
                        stringBuilder.append(info.getStreet());
                    }
                    if (!TextUtils.isEmpty(info.getStreetNumber())) {
                        stringBuilder.append(info.getStreetNumber());
                    }
                    poiName = stringBuilder.toString();
                    return info.getPoi() + resources.getString(R.string.publish_loocation_nearby);
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(info.getCity())) {
                        stringBuilder.append(info.getCity());
                    } else {
                        stringBuilder.append(info.getProvince());
                    }
                    if (!TextUtils.isEmpty(info.getDistrict())) {
                        stringBuilder.append(info.getDistrict());
                    }
                    if (!TextUtils.isEmpty(info.getStreet())) {
                        stringBuilder.append(info.getStreet());
                    }
                    if (!TextUtils.isEmpty(info.getStreetNumber())) {
                        stringBuilder.append(info.getStreetNumber());
                    }
                    poiName = stringBuilder.toString();
                    return info.getPoi();
                }
            }
        } else {
            return resources.getString(R.string.publish_location_net_error);
        }
    }

    private void initViews(Bundle savedInstanceState) {
        // Map view type 0 from the provider replaces whatever is in the map container. The zoom
        // buttons are handed to the map, and the locate and send buttons route to onClick.
        mapView = BaseApplication.getInstance(this).getMapProvider().getMapView(this, 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapView).commit();
        nameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        locateButton = (ImageView) findViewById(R.id.location);
        zoomUpButton = (ImageView) findViewById(R.id.zoom_up);
        zoomDownButton = (ImageView) findViewById(R.id.zoom_down);
        sendButton = (TextView) findViewById(R.id.send_location);
        mapView.setZoomButtons(zoomUpButton, zoomDownButton);
        locateButton.setEnabled(true);
        locateButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * An empty name shows the unknown-location text, and an empty address hides the address row
     * rather than leaving it blank.
     */
    private void showLocation(String name, String address) {
        if (TextUtils.isEmpty(name)) {
            nameView.setText(R.string.publish_location_unknow);
        } else {
            nameView.setText(name);
        }
        if (TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        }
    }


}
