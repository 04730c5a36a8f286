/*
 * Shows a route to a car whose coordinates and address arrive as intent extras, and offers to hand
 * navigation off to an installed map app. onCreate reads the extras. initViews then fills the
 * address labels, either directly or through a reverse geocode when both address strings are
 * empty, and puts a route map fragment in the container and asks it for the route. showShareDialog
 * lists whichever of two map packages are installed and gives their list positions to
 * ShareItemListener. navigateAmap and navigateBaidu build the launch intent for each app.
 * formatDuration and formatDistance turn seconds and metres into display text.
 */
package com.mibetro.smartmirror.ui.activity.map;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapFragment;
import com.mibetro.midrive.base.ui.view.ShareDialog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarRouteActivity extends BaseActivity {

    /**
     * Filled from extras. If both are empty, initViews starts a reverse geocode instead of filling
     * the labels directly.
     */
    String carAddress;
    String carAddressDetail;
    /**
     * Destination read from the extras, 0 when an extra is missing. navigateBaidu sends these
     * values as wgs84; navigateAmap converts them first.
     */
    private double latitude;
    private double longitude;

    /**
     * Route start that navigateAmap puts in its URI. No method in this class assigns these values.
     */
    double currentLatitude;
    double currentLongitude;

    private MapFragment routeMapFragment;
    private ImageView locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;

    View actionButton;
    private TextView actionButtonText;

    private TextView addressNameView;
    private TextView addressDetailView;
    TextView routeDistanceView;
    TextView routeTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_route);
        // The extras must be read before initViews, which relies on them to decide whether to
        // geocode and route. The detail extra's key starts with a capital C, unlike carAddress.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        carAddress = getIntent().getStringExtra("carAddress");
        carAddressDetail = getIntent().getStringExtra("CarAddressDetail");
        initViews(savedInstanceState);
    }

    /**
     * Returns null when the package is unknown. It also returns null, after printing the stack
     * trace, when the metadata lookup throws even though isAppInstalled succeeded.
     */
    private ApplicationInfo findInstalledApp(String packageName) {
        if (isAppInstalled(packageName)) {
            try {
                return getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }

    private boolean isAppInstalled(String packageName) {
        // An app counts as installed when the package manager knows its package.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * gaodeIndex and baiduIndex end up as each app's position in shareItems, or -1 when that app
     * is absent. Both installed gives 0 and 1; only com.baidu.BaiduMap gives -1 and 0; only
     * com.autonavi.minimap gives 0 and -1. With neither installed, a toast is shown instead of the
     * dialog.
     */
    final void showShareDialog() {
        List<ShareDialog.ShareItem> shareItems = new ArrayList<>();
        int gaodeIndex = -1;
        int baiduIndex = -1;
        ApplicationInfo info = findInstalledApp("com.autonavi.minimap");
        if (info != null) {
            gaodeIndex = 0;
            ShareDialog.ShareItem shareItem = new ShareDialog.ShareItem();
            shareItem.setIcon(info.loadIcon(getPackageManager()));
            shareItem.setLabel(info.loadLabel(getPackageManager()).toString());
            shareItems.add(shareItem);
            // Counts the first item in advance, so the increment for the second package lands on
            // 1.
            baiduIndex++;
        }
        info = findInstalledApp("com.baidu.BaiduMap");
        if (info != null) {
            baiduIndex++;
            ShareDialog.ShareItem shareItem = new ShareDialog.ShareItem();
            shareItem.setIcon(info.loadIcon(getPackageManager()));
            shareItem.setLabel(info.loadLabel(getPackageManager()).toString());
            shareItems.add(shareItem);
        } else {
            // Marks the second package absent, even if the first branch had already raised
            // baiduIndex to 0.
            baiduIndex = -1;
        }
        if (shareItems.size() <= 0) {
            showToast(getString(R.string.sm_route_no_sharer));
        } else {
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.setShareTitle(getString(R.string.sm_route_share_title));
            shareDialog.setItems(shareItems.toArray(new ShareDialog.ShareItem[shareItems.size()]));
            shareDialog.setOnItemClickListener(new ShareItemListener(this, gaodeIndex, baiduIndex));
            shareDialog.show();
        }
    }

    /**
     * Above 3600 s it gives whole hours and leftover minutes: 3725 gives 1 hour and 2 minutes,
     * since 125 / 60 is 2. Exactly 3600 takes the next branch and reads 60 minutes. From 60 s it
     * gives truncated minutes, so 119 gives 1. Below 60, including 0 and negative values, it gives
     * seconds. Unit words come from string resources.
     */
    public String formatDuration(int secondsTime) {
        String sb;
        if (secondsTime > 3600) {
            int hour = (secondsTime / 3600);
            int minute = (secondsTime % 3600) / 60;
            sb = hour
                    + getString(R.string.hour) + minute
                    + getString(R.string.minute);
            return sb;
        } else if (secondsTime >= 60) {
            sb = (secondsTime / 60) + getString(R.string.minute);
        } else {
            sb = secondsTime + getString(R.string.second);
        }
        return sb;
    }

    private void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.sm_route_title));
        addressNameView = (TextView) findViewById(R.id.address_name);
        addressDetailView = (TextView) findViewById(R.id.address_detail);
        routeDistanceView = (TextView) findViewById(R.id.route_distance);
        routeTimeView = (TextView) findViewById(R.id.route_time);
        locationButton = (ImageView) findViewById(R.id.location);
        zoomUpButton = (ImageView) findViewById(R.id.zoom_up);
        zoomDownButton = (ImageView) findViewById(R.id.zoom_down);
        actionButton = findViewById(R.id.action_buttom);
        actionButtonText = (TextView) findViewById(R.id.action_buttom_text);

        // Geocoding runs only when both strings are empty. If either one is present, the labels
        // are filled directly and the empty one is hidden.
        if (TextUtils.isEmpty(carAddress) && TextUtils.isEmpty(carAddressDetail)) {
            BaseApplication.getInstance(CarRouteActivity.this).getMapPlatform().getGeocodeManager(this).reverseGeocode(latitude, longitude, new GeocodeCallback(this));
        } else {
            updateAddressViews();
        }

        // The map view comes from the map platform and replaces whatever is already in container.
        routeMapFragment = BaseApplication.getInstance(this).getMapPlatform().getRouteMapView(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, routeMapFragment).commit();
        routeMapFragment.setZoomButtons(zoomUpButton, zoomDownButton);
        // The action button starts disabled, and this method never enables it.
        actionButton.setEnabled(false);
        // Click listeners and route loading need at least one positive coordinate. Missing extras
        // give 0,0 and skip them, and so does a pair such as -33.9, -70.6.
        if (latitude > 0 || longitude > 0) {
            locationButton.setOnClickListener(new LocateClickListener(this));
            actionButton.setOnClickListener(new ActionClickListener(this));
            loadRoute();
        }
    }

    /**
     * Each label is hidden when its string is null or empty, and shown with its text otherwise.
     * This makes the method fine to call again after the strings change.
     */
    final void updateAddressViews() {
        if (TextUtils.isEmpty(carAddress)) {
            addressNameView.setVisibility(View.GONE);
        } else {
            addressNameView.setVisibility(View.VISIBLE);
            addressNameView.setText(carAddress);
        }
        if (TextUtils.isEmpty(carAddressDetail)) {
            addressDetailView.setVisibility(View.GONE);
        } else {
            addressDetailView.setVisibility(View.VISIBLE);
            addressDetailView.setText(carAddressDetail);
        }
    }

    /**
     * Gives the fragment only the destination. The route comes back through a RouteCallback that
     * wraps this activity.
     */
    final void loadRoute() {
        routeMapFragment.showRoute(latitude, longitude, new RouteCallback(this));
    }

    /**
     * Takes metres and returns text with a kilometre or metre unit. Above 10000 it gives truncated
     * whole km (12345 gives 12). Above 1000 it gives one decimal (1234 gives 1.2). Above 100 it
     * rounds down to 50 m (234 gives 200). Otherwise it rounds down to 10 m with a floor of 10 (57
     * gives 50, 7 gives 10). Boundary values fall to the lower branch: 10000 gives 10.0 km and
     * 1000 gives 1000 m.
     */
    public static String formatDistance(float length) {
        String result;

        if (length > 10000) {
            result = ((int) (length / 1000)) + "公里";
        } else if (length > 1000) {
            DecimalFormat df = new DecimalFormat("##0.0");
            result = df.format(length / 1000) + "公里";
        } else if (length > 100) {
            result = ((int) (length / 50)) * 50 + "米";
        } else {
            if ((int) (length / 10) * 10 == 0)
                result = 10 + "米";
            else
                result = (int) (length / 10) * 10 + "米";
        }
        return result;
    }

    final void navigateAmap() {
        // The destination is converted with the map platform's fromGpsToAmap before the URI is
        // built. The start point is sent as currentLatitude and currentLongitude without
        // conversion.
        Location location = BaseApplication.getInstance(this).getMapPlatform().fromGpsToAmap(this, latitude, longitude);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            StringBuilder stringBuilder = new StringBuilder();
            // A null carAddress makes encode throw. The catch below shows a toast instead, so
            // nothing opens.
            stringBuilder.append("androidamap://route?")
                    .append("sourceApplication=").append("midrive")
                    .append("&slat=").append((currentLatitude))
                    .append("&slon=").append((currentLongitude))
                    .append("&sname=").append(URLEncoder.encode("我的位置"))
                    .append("&dlat=").append(location.getLatitude())
                    .append("&dlon=").append(location.getLongitude())
                    .append("&dname=").append(URLEncoder.encode(carAddress))
                    .append("&dev=").append(0)
                    .append("&t=").append(4);
            intent.setData(Uri.parse(stringBuilder.toString()));
            intent.setPackage("com.autonavi.minimap");
            // Pinned to the Amap package. If no activity matches, a toast is shown.
            startActivity(intent);
        } catch (Exception e) {
            showToast(getString(R.string.sm_route_no_sharer));
        }
    }

    final void navigateBaidu() {
        try {
            StringBuilder url = new StringBuilder();
            // The coordinates go in unconverted and are tagged coord_type=wgs84. Intent.getIntent
            // parses this intent: URI, including the package and scheme it names.
            url.append("intent://map/marker?location=").append(latitude).append(",").append(longitude)
                    .append("&title=").append(Uri.encode(carAddress))
                    .append("&content=").append(Uri.encode(carAddressDetail))
                    .append("&coord_type=wgs84&src=MiDrive|MiDrive#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            // Any exception here, such as no activity matching the intent, is dropped without a
            // message. navigateAmap shows a toast in that case.
            Intent intent = Intent.getIntent(url.toString());
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
