/*
 * Shows where the user's car is parked on a map, with its address, update time, a parking photo
 * and a button that opens a route to it. When onUpdate runs it asks for location permissions and
 * then fetches the car description, and then the parking picture, from two services in sequence.
 * The result is stored in carPosition, latitude and longitude, and updateCarInfo renders it.
 * updateCarInfo starts reverse geocoding, which fills the address views, and the photo download,
 * which puts the picture into the map marker. Tapping the map's "carlocation" control opens the
 * loaded photo in a full-screen dialog, and from there it can be saved to storage and recorded
 * with the application.
 */
package com.mibetro.smartmirror.ui.activity.map;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.util.TimeUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.carposition.CarPositionDesService;
import com.mibetro.smartmirror.carposition.CarPositionPicService;
import com.mibetro.smartmirror.model.CarpositionserviceCarpositionSet;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.util.MirrorHelper;
import com.photoview.PhotoView;

import io.reactivex.functions.Action;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarLocationActivity extends BaseActivity implements View.OnClickListener, UpdateListener {
    private RelativeLayout rootLayout;
    private SimpleDateFormat timeFormat;
    private MapView2 mapView;
    /**
     * Both start at 0.0 and are set only when the description's latitude string parses, so 0/0
     * means no known position to updateCarInfo.
     */
    private double latitude, longitude;
    private String carAddress;
    private String carAddressDetail;
    private TextView infoView, infoTimeView, summaryView;
    private TextView actionButton;
    private ImageView locateButton, zoomUpButton, zoomDownButton;
    private View runningToastView;
    private TextView runningToastInfoView;
    /**
     * A single marker layout reused for every placement of the car; its picture child is
     * carPicView.
     */
    private View carMarkerView;
    private ImageView carPicView;
    private ImageDisplayer imageLoader;
    /**
     * Latest description returned by the services; null until the first response, and its park
     * picture URL comes only from the picture request.
     */
    private CarpositionserviceCarpositionSet carPosition;
    /**
     * Set by the error codes in loadCarPosition and applyCarPosition; showPicNotice picks its
     * message from these two flags, with gpsSwitched winning.
     */
    private boolean gpsSwitched;
    private boolean picSwitched;
    /**
     * Held after a successful photo load so the full-screen viewer can show it; while null,
     * tapping the car control shows a notice instead.
     */
    private Bitmap carPicBitmap;
    private DownloadManager pictureDownloader;
    /**
     * setContentView runs before initViews, because initViews looks up the layout's views and adds
     * the map fragment to its container.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        rootLayout = findViewById(com.mibetro.midrive.base.R.id.root);
        setContentView(R.layout.activity_car_location);
        // 24-hour hour and minute, e.g. 14:05, appended to a weekday name in updateCarInfo.
        timeFormat = new SimpleDateFormat("HH:mm");
        imageLoader = RequestQueueProvider.getAltClient(this);
        // Inflated with no parent, because the map takes it as a detached marker view rather than
        // as part of the layout.
        carMarkerView = LayoutInflater.from(this).inflate(R.layout.map_car_marker, null);
        initViews(bundle);
    }

    /**
     * The map lifecycle calls are forwarded after super; mapView is set in initViews during
     * onCreate, so each of these forwards needs onCreate to have finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    /**
     * Renders the current position: the map marker, the address lookup, the photo, the status
     * banner, the route button and the update time. isError only chooses the text shown when there
     * is no position.
     */
    public void updateCarInfo(boolean isError) {
        // Puts the plain marker at the stored coordinates first; loadCarPic re-adds it with
        // carMarkerView once a photo has loaded.
        this.mapView.addInfoView(this.latitude, this.longitude, null);
        // A position counts as known when either coordinate is positive. Before a successful parse
        // both are 0.0, so the else branch shows the network-error or unknown text and disables
        // the route button.
        if (latitude > 0 || longitude > 0) {
            loadCarPic();
            // The geocode answer arrives later and only then fills carAddress and
            // carAddressDetail, so until then the route bundle can carry null addresses.
            BaseApplication.from(this).getMapManager().getGeocodeManager(this)
                    .reverseGeocode(latitude, longitude, new PositionListener() {

                        @Override
                        public void onLocationChanged(MapOptions address) {
                            carAddress = AppHelper.getLocationName(CarLocationActivity.this, address);
                            carAddressDetail = AppHelper.getLocationAddress(CarLocationActivity.this, address);
                            updateAddressViews();
                        }
                    });
            // The banner is hidden when status is null or 2. Status 3 shows the disconnect text
            // with the product form, and any other status shows the running text.
            if (carPosition != null && carPosition.getCarStatus() != null && carPosition.getCarStatus() != 2) {
                runningToastView.setVisibility(View.VISIBLE);
                if (carPosition.getCarStatus() == 3) {
                    runningToastInfoView.setText(getString(R.string.sm_route_car_disconnect, MirrorHelper.getProductForm(getPlugin(), this)));
                } else {
                    runningToastInfoView.setText(R.string.sm_route_car_running);
                }
            } else {
                runningToastView.setVisibility(View.GONE);
            }
            actionButton.setText(R.string.sm_route_rout);
            actionButton.setEnabled(true);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds the route bundle when the button is tapped, not when it is set up, so
                    // it carries the latest coordinates and any address that has arrived since.
                    Bundle selectPOIBundle = new Bundle();
                    selectPOIBundle.putDouble("latitude", latitude);
                    selectPOIBundle.putDouble("longitude", longitude);
                    selectPOIBundle.putString("carAddress", carAddress);
                    selectPOIBundle.putString("carAddressDetail", carAddressDetail);
                    NavigationUtils.navigateInContext("/app/carroute", CarLocationActivity.this, selectPOIBundle);
                }
            });
        } else {
            if (isError) {
                infoView.setText(R.string.location_net_error);
            } else {
                infoView.setText(R.string.location_unknow);
            }
            infoView.setOnClickListener(null);
            summaryView.setText(R.string.sm_route_no_car_position);
            summaryView.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.sm_route_rout);
            actionButton.setEnabled(false);
        }
        // The timestamp is treated as epoch milliseconds, e.g. a Wednesday at 14:05 shows as the
        // weekday name followed by 14:05. Without a timestamp, the view keeps whatever visibility
        // and text it had.
        if (carPosition != null && carPosition.getUpdateTimeStamp() != null) {
            infoTimeView.setVisibility(View.VISIBLE);
            String weekDayName = TimeUtils.getWeekdayName(new Date(carPosition.getUpdateTimeStamp()), this);
            String time = timeFormat.format(new Date(carPosition.getUpdateTimeStamp()));
            infoTimeView.setText(weekDayName + " " + time);
        }
    }

    private void initViews(Bundle bundle) {
        setTitle(getString(R.string.sm_route_title));
        mapView = BaseApplication.from(this).getMapManager().getRouteMapView(this);
        // The map is a fragment placed into R.id.container, so the map calls made later depend on
        // this transaction having run.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mapView).commit();
        infoView = (TextView) findViewById(R.id.info);
        infoTimeView = (TextView) findViewById(R.id.info_time);
        summaryView = (TextView) findViewById(R.id.summary);
        actionButton = (TextView) findViewById(R.id.action_buttom);
        // carPicView belongs to the detached marker layout, not to the activity content, so it is
        // found on carMarkerView.
        carPicView = carMarkerView.findViewById(R.id.car_pic);
        locateButton = (ImageView) findViewById(R.id.location);
        zoomUpButton = (ImageView) findViewById(R.id.zoom_up);
        zoomDownButton = (ImageView) findViewById(R.id.zoom_down);
        runningToastView = findViewById(R.id.running_toast);
        runningToastInfoView = (TextView) findViewById(R.id.running_toast_info);
    }

    /**
     * Hides each address line when its text is empty rather than showing a blank row.
     */
    private void updateAddressViews() {
        if (TextUtils.isEmpty(carAddress)) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(carAddress);
        }
        if (TextUtils.isEmpty(carAddressDetail)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(carAddressDetail);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Both permission outcomes end in refreshCarPosition, so the car data loads even if location
     * permission is denied.
     */
    @Override
    public void onUpdate() {
        requestLocationPermission();
        // The filter returns true for every control key. Only "carlocation" gets its own handling:
        // a notice when there is no data or no loaded photo, otherwise a full-screen zoomable
        // viewer.
        mapView.setFilterListener(controlKey -> {
            if ("carlocation".equals(controlKey)) {
                if (carPosition == null || carPicBitmap == null) {
                    showPicNotice();
                    return true;
                }
                PhotoView photoView = new PhotoView(CarLocationActivity.this);
                final Dialog dialog = new Dialog(CarLocationActivity.this, R.style.FullScreenDialog);
                dialog.setContentView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                photoView.setImageBitmap(carPicBitmap);
                photoView.setOnLongClickListener(new PermissionLongClickListener(this));
                // Tapping outside the photo closes the viewer; setCancelable also lets the back
                // key close it.
                photoView.setOnOutsidePhotoTapListener(view -> dialog.dismiss());
                dialog.setCancelable(true);
                dialog.show();
                // Runs after show(), so it changes the flags of a window that already exists.
                makeDialogImmersive(dialog);
            }
            return true;
        });
        mapView.setIcons(zoomUpButton, zoomDownButton);
        // Re-centres on the last stored coordinates with the plain marker, without fetching again.
        locateButton.setOnClickListener(v -> mapView.addInfoView(latitude, longitude, null));
    }

    /**
     * Second step of the load: asks the picture service for the park photo URL, then merges it
     * into the description that loadCarPosition passes in.
     */
    private void applyCarPosition(CarpositionserviceCarpositionSet carPosition) {
        new CarPositionPicService(CarLocationActivity.this, new ResponseListener<CarpositionserviceCarpositionSet>() {

            @Override
            public void onResponse(CarpositionserviceCarpositionSet t) {
                hideCircleProgress();
                // Assigns the parameter, which shadows the field, so the stored description is the
                // one from the first request and t gives only its picture URL.
                CarLocationActivity.this.carPosition = carPosition;
                if (null != t && CarLocationActivity.this.carPosition != null) {
                    CarLocationActivity.this.carPosition.setParkPicUrl(t.getParkPicUrl());
                }
                // Longitude is parsed only when latitude text is present. If either parse throws,
                // the coordinates keep their earlier values, except that latitude stays updated
                // when only the longitude parse fails.
                if (CarLocationActivity.this.carPosition != null && !TextUtils.isEmpty(CarLocationActivity.this.carPosition.getCoordinatesLat())) {
                    try {
                        CarLocationActivity.this.latitude = Double.parseDouble(CarLocationActivity.this.carPosition.getCoordinatesLat());
                        CarLocationActivity.this.longitude = Double.parseDouble(CarLocationActivity.this.carPosition.getCoordinatesLng());
                    } catch (Exception ignored) {
                    }
                }
                updateCarInfo(false);
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                // For code 501206 the description is still shown without a picture, and
                // picSwitched makes later notices use the picture-switch message. Any other code
                // shows the message and renders the error state.
                if (code == 501206) {
                    CarLocationActivity.this.carPosition = carPosition;
                    if (CarLocationActivity.this.carPosition != null && !TextUtils.isEmpty(CarLocationActivity.this.carPosition.getCoordinatesLat())) {
                        try {
                            CarLocationActivity.this.latitude = Double.parseDouble(CarLocationActivity.this.carPosition.getCoordinatesLat());
                            CarLocationActivity.this.longitude = Double.parseDouble(CarLocationActivity.this.carPosition.getCoordinatesLng());
                        } catch (Exception ignored) {
                        }
                    }
                    updateCarInfo(false);
                    picSwitched = true;
                } else {
                    CarLocationActivity.this.showSnack(message);
                    updateCarInfo(true);
                }
            }
        }).requestPicture(getDeviceID());
    }

    /**
     * Downloads the current park photo to storage. It reads carPosition.getParkPicUrl(), so
     * carPosition must be non-null when this runs.
     */
    private void saveParkPhoto(){
        // Built once on first save and reused for later saves.
        if (null == pictureDownloader) {
            pictureDownloader = new DownloadManager.Builder(this).setNameGenerator(new SignatureGenerator()).build();
        }
        showCircleProgress();
        pictureDownloader.download(carPosition.getParkPicUrl(), null, new DownloadListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onNoSpace() {
                hideCircleProgress();
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onError() {
                hideCircleProgress();
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onProgress(long total, long size) {
            }

            @Override
            public void onSuccess(File file) {
                hideCircleProgress();
                showSnack(getString(R.string.sm_saved_park_ptoto));
                // The file is recorded only if it is non-empty. Its time is the car's update time,
                // or the current time when there is none.
                if (file.exists() && file.length() > 0) {
                    BaseApplication.from(CarLocationActivity.this).onRecordDetail(file.getName(), file.getPath(),
                            (short) 1, file.length(), carPosition.getUpdateTimeStamp() != null
                                    ? carPosition.getUpdateTimeStamp() : System.currentTimeMillis(),
                            getChannel(), getModule(), getType(), getDeviceID(), false, 0);
                }
            }
        }, true);
    }

    /**
     * The progress shown here is hidden by whichever callback in loadCarPosition or
     * applyCarPosition ends the chain.
     */
    private void refreshCarPosition() {
        showCircleProgress();
        loadCarPosition();
    }

    private void loadCarPosition() {
        new CarPositionDesService(this, new ResponseListener<CarpositionserviceCarpositionSet>() {

            @Override
            public void onResponse(CarpositionserviceCarpositionSet carPosition) {
                // Drops any picture URL from the description, so the URL can only come from the
                // picture request in applyCarPosition.
                if (null != carPosition) {
                    carPosition.setParkPicUrl(null);
                }
                // Progress is not hidden here, because the picture request that follows hides it
                // when it ends.
                applyCarPosition(carPosition);
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                // 501207 sets both switch flags and 501205 sets only gpsSwitched; both render with
                // no position and show the notice. Other codes show the message and the error
                // text.
                if (code == 501207) {
                    updateCarInfo(false);
                    gpsSwitched = true;
                    picSwitched = true;
                    showPicNotice();
                } else if (code == 501205) {
                    updateCarInfo(false);
                    gpsSwitched = true;
                    showPicNotice();
                } else {
                    showSnack(message);
                    updateCarInfo(true);
                }
            }
        }).requestDescription(getDeviceID());
    }

    /**
     * Loads the park photo into the marker. Without a URL it only switches the marker to its
     * empty-picture background and hides the picture view.
     */
    private void loadCarPic() {
        String imagePath = null;
        if (carPosition != null) {
            imagePath = carPosition.getParkPicUrl();
        }
        if (!TextUtils.isEmpty(imagePath)) {
            carMarkerView.setBackgroundResource(R.mipmap.sm_bg_car_location_car_maker);
            carPicView.setVisibility(View.VISIBLE);
            imageLoader.loadBitmap(imagePath, new ImageLoadingListener2() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                        int failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bitmap is kept for the full-screen viewer, and the marker is placed
                    // again so the map draws the updated marker view at the stored coordinates.
                    carPicBitmap = loadedImage;
                    carPicView.setImageDrawable(new BitmapDrawable(loadedImage));
                    mapView.addInfoView(latitude, longitude, carMarkerView);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            carMarkerView.setBackgroundResource(R.mipmap.sm_bg_car_location_car_maker_pic_empty);
            carPicView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation and, only on the confirm button, starts saveParkPhoto; cancel just
     * closes the dialog.
     */
    final void showSavePhotoDialog() {
        MessageDialog moveToDeleteDialog = new MessageDialog(this);
        moveToDeleteDialog.setMessageText(getString(R.string.sm_save_park_photo));
        moveToDeleteDialog.setLeftButton(getString(R.string.cancel), null);
        moveToDeleteDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveParkPhoto();
            }
        });
        moveToDeleteDialog.show();
    }

    /**
     * Message priority is GPS switch, then picture switch, then no photo URL. When a URL exists
     * and neither flag is set, no dialog is shown.
     */
    private void showPicNotice() {
        MessageDialog dialog = new MessageDialog(this);
        if (gpsSwitched) {
            dialog.setMessageText(getString(R.string.sm_route_gps_switch_msg, MirrorHelper.getProductForm(getPlugin(), this)));
        } else if (picSwitched) {
            dialog.setMessageText(getString(R.string.sm_route_pic_switch_msg, MirrorHelper.getProductForm(getPlugin(), this)));
        } else if (carPosition == null || TextUtils.isEmpty(carPosition.getParkPicUrl())) {
            dialog.setMessageText(getString(R.string.sm_route_no_pic_msg));
        } else {
            return;
        }
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }

    /**
     * Both actions refresh, so the car load does not depend on the permission outcome.
     */
    private void requestLocationPermission() {
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                refreshCarPosition();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                refreshCarPosition();
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Makes the photo dialog draw under a black status bar. Lollipop and later use a fullscreen
     * layout with the window painting the bar, while KitKat uses a translucent status bar over a
     * black window background.
     */
    private void makeDialogImmersive(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 需要设置Window的 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 属性，来告诉系统它要接管状态栏，这样系统就不会去绘制status bar。
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
            } else {
                StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
            }
            dialog.getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reads the colour of the theme's windowBackground attribute and applies it to
            // rootLayout below.
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            int color = getResources().getColor(typedValue.resourceId);
            dialog.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
            } else {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
            }
            rootLayout.setBackgroundColor(color);
        }
    }
}
