/*
 * Shows where the car is parked on a map and lets the user open a route to it. Either outcome of
 * the location permission request calls initData, which fetches the position for the device id
 * passed in the intent. The response or the error is handed to showSinglePoint, which centres the
 * map, starts an asynchronous reverse geocode that fills the address texts, loads an optional
 * parking photo into the marker, and shows the car status and the update time. The coordinate and
 * address fields are shared state, read later by the recentre button, the marker click handler and
 * the route button, which passes them to CarRouteActivity.
 */
package com.mibetro.midrive.app.ui.activity.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.carpositionapi.ApiGetCarpostion;
import com.mibetro.midrive.app.map.amap.AmapGeocodeManager;
import com.mibetro.midrive.app.map.listener.OnGeocodeListener;
import com.mibetro.midrive.app.map.listener.OnMarkClickListener;
import com.mibetro.midrive.app.map.view.RouteMapView;
import com.mibetro.midrive.app.model.CarpositionserviceCarpositionSet;
import com.mibetro.midrive.app.BaseActivity;
import io.reactivex.functions.Action;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.app.map.CarRouteActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.PhotoView;

public class CarLocationActivity extends BaseActivity implements View.OnClickListener {
    private View mCarMark;
    private RouteMapView mapView;
    private TextView mInfoText;
    private TextView mSummaryText;
    private TextView mActionButton;
    private ImageView mCarMarkPic;
    private ImageView mLocation;
    private ImageView mZoomUp;
    private ImageView mZoomDown;
    private View mRunningToast;
    private TextView mRunningToastInfo;
    private View mPositionTimeContainer;
    private TextView mPositionTime;
    private IImageLoader mImageLoader;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Last parsed car coordinates. Both stay 0 until a response parses, and showSinglePoint treats
     * a pair with neither value above 0 as no position.
     */
    private double latitude, longitude;
    /**
     * Latest response body, possibly null. It is kept so showSinglePoint and the marker click can
     * read the status, photo URL and timestamp.
     */
    private CarpositionserviceCarpositionSet mCarpositionInfo;
    /**
     * Set only when the parking photo finishes loading. The marker click opens the full-screen
     * view only when this is non-null.
     */
    private Bitmap mParkPicBitmap;
    /**
     * Filled by the reverse geocode callback, so these stay null until it answers. The route
     * button reads them at click time.
     */
    private String carAddress;
    private String carAddressDetail;
    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);
        // Built from localized month and day words, so a timestamp prints as month, word, day,
        // word, then hours and minutes.
        mSimpleDateFormat = new SimpleDateFormat("MM" + getString(R.string.month) + "dd" + getString(R.string.day) + " HH:mm");
        mImageLoader = ServiceManager.getImageService(this);
        mDeviceId = getIntent().getStringExtra("deviceId");
        // Inflated without a parent because it is handed to the map as the car marker view once a
        // parking photo arrives.
        mCarMark = LayoutInflater.from(this).inflate(R.layout.map_car_marker,null);
        // The views must exist before the permission request, because its actions lead to
        // showSinglePoint, which touches the map and the text views.
        initView(savedInstanceState);
        showLocationPermission();
    }

    private void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.home_route_title));
        mapView = (RouteMapView) findViewById(R.id.route_map);
        mapView.initialize(savedInstanceState);
        mapView.setOnMarkClickListener(new OnMarkClickListener() {
            @Override
            public boolean onMarkClick(String tag) {
                // Only the car marker reacts, and only after both the position info and the
                // parking photo have loaded. The listener returns true for every tag.
                if("carlocation".equals(tag)) {
                    if(mCarpositionInfo != null) {
                        if(mParkPicBitmap != null) {
                            PhotoView photoView = new PhotoView(CarLocationActivity.this);
                            final Dialog dialog = new Dialog(CarLocationActivity.this, R.style.FullScreenDialog);
                            dialog.setContentView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            photoView.setImageBitmap(mParkPicBitmap);
                            // Tapping outside the photo closes the full-screen dialog, and
                            // setCancelable also lets the back key close it.
                            photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                                @Override
                                public void onOutsidePhotoTap(ImageView imageView) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    }
                }
                return true;
            }
        });
        mInfoText = (TextView) findViewById(R.id.info);
        mSummaryText = (TextView) findViewById(R.id.summary);
        mActionButton = (TextView) findViewById(R.id.action_buttom);
        mCarMarkPic = (ImageView) mCarMark.findViewById(R.id.car_pic);
        mLocation = (ImageView) findViewById(R.id.location);
        mZoomUp = (ImageView)findViewById(R.id.zoom_up);
        mZoomDown = (ImageView) findViewById(R.id.zoom_down);
        mRunningToast = findViewById(R.id.running_toast);
        mRunningToastInfo = (TextView) findViewById(R.id.running_toast_info);
        mPositionTimeContainer = findViewById(R.id.position_time_container);
        mPositionTime = (TextView) findViewById(R.id.position_time);
        mapView.setZoomControl(mZoomUp, mZoomDown);
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last parsed coordinates with no marker view. These are still 0 and 0
                // if no position has been parsed yet.
                mapView.setLocation(latitude, longitude,null);
            }
        });
    }

    private void initData(){
        // The progress indicator is hidden again in both callbacks.
        showCircleProgress();
        new ApiGetCarpostion(this, new ResponseHandler<CarpositionserviceCarpositionSet>() {
            @Override
            public void onResponse(CarpositionserviceCarpositionSet info) {
                hideCircleProgress();
                // Stored even when null, which later hides the status toast and skips the photo
                // and the timestamp.
                mCarpositionInfo = info;
                // Only the latitude string is checked. If the longitude is missing or unparsable,
                // the exception is swallowed, so latitude keeps its new value and longitude keeps
                // its previous one.
                if(info != null && !TextUtils.isEmpty(info.getCoordinatesLat())) {
                    try {
                        latitude = Double.parseDouble(info.getCoordinatesLat());
                        longitude = Double.parseDouble(info.getCoordinatesLng());
                    } catch (Exception e){
                    }
                }
                // Runs even when nothing was parsed, so the empty-position text still appears.
                showSinglePoint(false);
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
                // Uses whatever coordinates were parsed before, initially 0 and 0, so a first
                // failure shows the network-error text.
                showSinglePoint(true);
            }
        }).get(mDeviceId);
    }

    public void showSinglePoint(boolean isNetError) {
        // The map is centred at once, before the geocode and the photo load answer.
        mapView.setLocation(latitude, longitude,null);
        // A position counts as present when either coordinate is above 0. For example, 31.2, 121.5
        // passes, while 0, 0 or -33.9, -70.6 fall to the empty branch.
        if (latitude > 0 || longitude > 0) {
            // The reverse geocode answers asynchronously, and its callback fills the address
            // fields and refreshes the text views.
            AmapGeocodeManager.getInstance(this).queryByGsp(latitude, longitude, new OnGeocodeListener() {
                @Override
                public void onRegeocodeSearched(String shortName, String address, String formatAddress) {
                    carAddress = shortName;
                    carAddressDetail = address;
                    updateGeocodeAddress();
                }
            });
            String parkPicUrl = mCarpositionInfo != null ? mCarpositionInfo.getParkPicUrl() : null;
            if(!TextUtils.isEmpty(parkPicUrl)) {
                // Only a completed load is handled; a failed or cancelled load leaves the marker
                // unchanged.
                mImageLoader.loadBitmap(parkPicUrl, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The photo is kept for the marker click and drawn into the marker view,
                        // which is then placed at the same coordinates.
                        mParkPicBitmap = loadedImage;
                        mCarMarkPic.setImageDrawable(new BitmapDrawable(loadedImage));
                        mapView.setLocation(latitude, longitude,mCarMark);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            // A null status or status 2 hides the toast. Status 3 shows the disconnected message,
            // and any other value shows the running message.
            if(mCarpositionInfo != null && mCarpositionInfo.getCarStatus() != null && mCarpositionInfo.getCarStatus() != 2) {
                mRunningToast.setVisibility(View.VISIBLE);
                if(mCarpositionInfo.getCarStatus() == 3) {
                    mRunningToastInfo.setText(R.string.home_route_car_disconnect);
                } else {
                    mRunningToastInfo.setText(R.string.home_route_car_running);
                }
            } else {
                mRunningToast.setVisibility(View.GONE);
            }

            mActionButton.setText(R.string.home_route_rout);
            mActionButton.setEnabled(true);
            // The listener reads the fields when clicked, so a geocode answer that arrives after
            // this point still reaches CarRouteActivity.
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(CarLocationActivity.this, CarRouteActivity.class);
                    it.putExtra("latitude", latitude);
                    it.putExtra("longitude", longitude);
                    it.putExtra("carAddress", carAddress);
                    // The key must match the one CarRouteActivity reads.
                    it.putExtra("carAddressDetail", carAddressDetail);
                    startActivity(it);
                }
            });
        } else {
            if (isNetError) {
                mInfoText.setText(R.string.home_route_location_net_error);
            } else {
                mInfoText.setText(R.string.home_route_location_empty);
            }
            // Clears any click handler, so the info text does nothing in the no-position state.
            mInfoText.setOnClickListener(null);
            mSummaryText.setText(R.string.home_route_no_car_position);
            mSummaryText.setVisibility(View.VISIBLE);
            mActionButton.setText(R.string.home_route_rout);
            // Disabled so that no route can be opened without a position.
            mActionButton.setEnabled(false);
        }

        // Runs for both branches. The container is made visible here but is never hidden again.
        if(mCarpositionInfo != null && mCarpositionInfo.getUpdateTimeStamp() != null) {
            mPositionTimeContainer.setVisibility(View.VISIBLE);
            mPositionTime.setText(mSimpleDateFormat.format(new Date(mCarpositionInfo.getUpdateTimeStamp())));
        }
    }

    private void updateGeocodeAddress() {
        // Each text view is hidden when its string is null or empty, so a geocode with no result
        // leaves no blank lines.
        if (TextUtils.isEmpty(carAddress)) {
            mInfoText.setVisibility(View.GONE);
        } else {
            mInfoText.setVisibility(View.VISIBLE);
            mInfoText.setText(carAddress);
        }
        if (TextUtils.isEmpty(carAddressDetail)) {
            mSummaryText.setVisibility(View.GONE);
        } else {
            mSummaryText.setVisibility(View.VISIBLE);
            mSummaryText.setText(carAddressDetail);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity lifecycle, and each callback is forwarded after the
        // matching super call.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its own state across recreation; initView passes the restored bundle
        // back to mapView.initialize.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Called once from onCreate, and the position is fetched only through these actions.
     */
    private void showLocationPermission() {
        // Both actions call initData, so the position loads whichever one requestPermissions runs.
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                initData();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                initData();
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
