/*
 * Shows the route from the user to a parked car's coordinates on a map fragment, and lets the user
 * open that destination in an installed external map app. Router-injected extras supply the car's
 * latitude, longitude and optional address lines; when both address lines are empty, reverse
 * geocoding fills them. When the UpdateListener callback runs, it wires the buttons and starts a
 * route search that fills in distance and time. A successful search also stores the start point
 * that the external route link sends later.
 */
package com.mibetro.midrive.app.map;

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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.listener.RouteListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.ui.view.GridSelectDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆停车位置路径页面
 */
@Route(path = "/app/carroute")
public class CarRouteActivity extends BaseActivity implements UpdateListener {
    /**
     * The four fields below are assigned directly by the router injector, so they cannot be
     * private. A missing extra leaves the coordinates at 0 and the address lines null.
     */
    @Autowired(name = "carAddress")
    String address;
    @Autowired(name = "carAddressDetail")
    String addressDetail;
    @Autowired(name = "latitude")
    double latitude = 0;
    @Autowired(name = "longitude")
    double longitude = 0;

    private TextView addressNameView;
    private TextView addressDetailView;
    private TextView distanceView;
    private TextView timeView;
    private ImageView locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private View actionButton;
    private TextView actionButtonText;

    private MapView2 routeMapView;

    /**
     * Written by the route search's onSuccess and sent as the start point in the
     * com.autonavi.minimap link.
     */
    private double sourceLatitude;
    private double sourceLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationUtils.initRouter(this);
        setContentView(R.layout.activity_car_route);
        // Must run after setContentView, because initViews looks up its views by id.
        initViews(savedInstanceState);
    }

    /**
     * Returns null when the package manager cannot find the name.
     */
    private ApplicationInfo getApplicationInfoIfInstalled(String packageName) {
        // The presence check and the metadata lookup are separate calls, so the catch only runs if
        // the package disappears between them; in that case null is returned as well.
        if (isAppInstalled(packageName)) {
            try {
                return getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any package the manager can find by that name counts as installed; flag 0 asks for no extra
     * package data.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.route_title));

        addressNameView = findViewById(R.id.address_name);
        addressDetailView = findViewById(R.id.address_detail);
        distanceView = findViewById(R.id.route_distance);
        timeView = findViewById(R.id.route_time);
        locationButton = findViewById(R.id.location);
        zoomUpButton = findViewById(R.id.zoom_up);
        zoomDownButton = findViewById(R.id.zoom_down);
        actionButton = findViewById(R.id.action_buttom);
        actionButtonText = findViewById(R.id.action_buttom_text);
        // Reverse geocoding runs only when both lines are empty; if just one is given, the other
        // stays hidden. The callback writes both fields and refreshes the labels, so the views
        // must already be looked up above.
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(addressDetail)) {
            BaseApplication.from(this).getMapManager().getGeocodeManager(this).geocode(latitude, longitude, new PositionListener() {
                @Override
                public void onLocationChanged(MapOptions mapOptions) {
                    address = AppHelper.getLocationAddress(CarRouteActivity.this, mapOptions);
                    addressDetail = AppHelper.getLocationName(CarRouteActivity.this, mapOptions);
                    refreshAddressViews();
                }
            });
        } else {
            refreshAddressViews();
        }

        routeMapView = BaseApplication.from(this).getMapManager().getRouteMapView(this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, routeMapView).commit();

    }

    /**
     * Each label is hidden when its text is null or empty and shown with the text otherwise, so a
     * second call after geocoding brings hidden labels into view.
     */
    private void refreshAddressViews() {
        if (TextUtils.isEmpty(address)) {
            addressNameView.setVisibility(View.GONE);
        } else {
            addressNameView.setVisibility(View.VISIBLE);
            addressNameView.setText(address);
        }
        if (TextUtils.isEmpty(addressDetail)) {
            addressDetailView.setVisibility(View.GONE);
        } else {
            addressDetailView.setVisibility(View.VISIBLE);
            addressDetailView.setText(addressDetail);
        }
    }

    private void shareRoute() {
        List<GridSelectDialog.GridItem> items = new ArrayList<>();
        // Positions of the map apps in the dialog; -1 when the app is not installed
        ApplicationInfo amap = getApplicationInfoIfInstalled("com.autonavi.minimap");
        int amapIndex = -1;
        if (amap != null) {
            GridSelectDialog.GridItem item = new GridSelectDialog.GridItem();
            item.setIcon(amap.loadIcon(getPackageManager()));
            item.setTitle(amap.loadLabel(getPackageManager()).toString());
            items.add(item);
            amapIndex = 0;
        }
        ApplicationInfo baidu = getApplicationInfoIfInstalled("com.baidu.BaiduMap");
        int baiduIndex = -1;
        if (baidu != null) {
            GridSelectDialog.GridItem item = new GridSelectDialog.GridItem();
            item.setIcon(baidu.loadIcon(getPackageManager()));
            item.setTitle(baidu.loadLabel(getPackageManager()).toString());
            items.add(item);
            // Baidu's position follows amap's. With both apps installed, amap is 0 and baidu is 1;
            // with only baidu installed, amapIndex is still -1, so baidu becomes 0.
            baiduIndex = amapIndex + 1;
        }
        // With neither app installed, no dialog opens; a snack reports that there is no sharer.
        if (items.size() <= 0) {
            showSnack(getString(R.string.route_no_sharer));
            return;
        }
        GridSelectDialog gridSelectDialog = new GridSelectDialog(this);
        gridSelectDialog.setDialogTitle(getString(R.string.route_share_title));
        gridSelectDialog.setItems(items.toArray(new GridSelectDialog.GridItem[items.size()]));
        final int amapPos = amapIndex;
        final int baiduPos = baiduIndex;
        gridSelectDialog.setListener(new GridSelectDialog.OnGridItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == amapPos) {
                    navigateWithAmap();
                } else if (index == baiduPos) {
                    navigateWithBaidu();
                }
            }
        });
        gridSelectDialog.show();
    }

    private void navigateWithBaidu() {
        try {
            // Builds an intent: URI for the com.baidu.BaiduMap package that marks the car's raw
            // coordinates, declared as wgs84, with the address lines percent-encoded as title and
            // content. Intent.getIntent parses it. Any exception from parsing or launching shows
            // the no-sharer message.
            String routeUrl = "intent://map/marker?location=" + latitude + "," + longitude +
                    "&title=" + Uri.encode(address) +
                    "&content=" + Uri.encode(addressDetail) +
                    "&coord_type=wgs84" +
                    "&src=MiDrive|MiDrive#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            Intent intent = Intent.getIntent(routeUrl);
            startActivity(intent);
        } catch (Exception e) {
            showSnack(getString(R.string.route_no_sharer));
        }
    }

    /**
     * The start point is whatever the last successful route search stored, and stays 0,0 until one
     * succeeds. Any exception, such as no activity for the URI, shows the no-sharer message.
     */
    private void navigateWithAmap() {
        // The destination is converted from GPS before it goes into the link, but the stored start
        // point is used as the route search returned it. This call sits outside the try, so its
        // exceptions do not become the snack.
        Location location = BaseApplication.from(this).getMapManager().fromGpsToAmap(this, latitude, longitude);
        try {
            StringBuilder uri = new StringBuilder();
            uri.append("androidamap://route?sourceApplication=midrive");
            uri.append("&slat=").append(sourceLatitude);
            uri.append("&slon=").append(sourceLongitude);
            // The start label is a fixed URL-encoded string; the destination name falls back to an
            // empty string when address is null.
            uri.append("&sname=").append(URLEncoder.encode("我的位置"));
            uri.append("&dlat=").append(location.getLatitude());
            uri.append("&dlon=").append(location.getLongitude());
            uri.append("&dname=").append(URLEncoder.encode(address == null ? "" : address));
            uri.append("&dev=0");
            uri.append("&t=4");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(uri.toString()));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception e) {
            showSnack(getString(R.string.route_no_sharer));
        }
    }

    private void requestRouteInfo() {
        // Searches a route to the car on the route map view. All three callbacks work on the same
        // labels, the action button and the start fields.
        routeMapView.searchRoute(latitude, longitude, new RouteListener() {
            @Override
            public void onSuccess(double fromLat, double fromLong, String result) {
                sourceLatitude = fromLat;
                sourceLongitude = fromLong;
            }

            @Override
            public void onError() {
                // On failure, the distance label shows an error, the time is hidden and sharing is
                // disabled, until a later onProgress turns it back on.
                distanceView.setText(R.string.route_error);
                timeView.setVisibility(View.GONE);
                actionButton.setEnabled(false);
            }

            @Override
            public void onProgress(float distance, long duration) {
                // Each progress report rewrites both labels and enables sharing, which undoes an
                // earlier error state. The duration is cast from long to int before formatting.
                distanceView.setText(getString(R.string.route_distance, formatDistance(distance)));
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(getString(R.string.route_time, formatDuration((int) duration)));
                actionButton.setEnabled(true);
            }
        });

    }

    /**
     * Rounds a distance in meters to a coarse label. Above 10000 it truncates to whole kilometers
     * (12345 gives 12公里). Above 1000 it shows one decimal (2345 gives 2.3公里). Above 100 it rounds
     * down to a multiple of 50 (345 gives 300米). Otherwise it rounds down to a multiple of 10 with
     * a floor of 10 (37 gives 30米, 5 gives 10米). Exactly 10000 takes the decimal branch and gives
     * 10.0公里.
     */
    public static String formatDistance(float distance) {
        if (distance > 10000) {
            return (int) (distance / 1000) + "公里";
        } else if (distance > 1000) {
            DecimalFormat format = new DecimalFormat("##0.0");
            distance = distance / 1000;
            return format.format(distance) + "公里";
        } else if (distance > 100) {
            int meters = ((int) (distance / 50)) * 50;
            return meters + "米";

        } else {
            int meters = ((int) (distance / 10)) * 10;
            if (meters == 0) {
                meters = 10;
            }
            return meters + "米";
        }
    }

    /**
     * Above 3600 seconds, it shows hours plus leftover minutes (3700 gives 1 hour 1 minute). From
     * 60 up to exactly 3600, it shows whole minutes only (3600 gives 60 minutes). Below 60,
     * including zero and negatives, it shows raw seconds. The unit words come from string
     * resources.
     */
    public String formatDuration(int seconds) {
        if (seconds > 3600) {
            int hour = seconds / 3600;
            int minute = (seconds % 3600) / 60;
            return hour + getString(R.string.hour) + minute + getString(R.string.minute);
        } else if (seconds >= 60) {
            int minute = (seconds) / 60;
            return minute + getString(R.string.minute);
        }

        return seconds + getString(R.string.second);
    }

    @Override
    public void onUpdate() {
        // The zoom buttons are handed to the map view. Sharing starts disabled until a route
        // search reports progress.
        routeMapView.setIcons(zoomUpButton, zoomDownButton);
        actionButton.setEnabled(false);
        // Listeners and the first search are set up only when at least one coordinate is positive.
        // With the 0,0 defaults, the location and action buttons get no listeners. Tapping the
        // location button repeats the search.
        if (latitude > 0 || longitude > 0) {
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestRouteInfo();
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareRoute();
                }
            });
            requestRouteInfo();
        }
    }

}
