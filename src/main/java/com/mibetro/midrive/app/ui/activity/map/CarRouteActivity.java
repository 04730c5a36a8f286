/*
 * Shows a route on the map to the car position received in the intent, with the distance and
 * travel time, and offers to pass the destination to an installed third-party map app. onCreate
 * reads the coordinates and address strings. initView then shows or reverse-geocodes the address
 * and starts a route search only when a position is present. The callbacks of startRoute store the
 * start location used later by shareByGaode, and they enable the share button only after a route
 * is found. share builds a picker from the supported map apps that are installed and sends the
 * chosen one to shareByGaode or shareByBaidu.
 */
package com.mibetro.midrive.app.ui.activity.map;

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

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.map.MapManager;
import com.mibetro.midrive.app.map.listener.OnGeocodeListener;
import com.mibetro.midrive.app.map.listener.OnRouteListener;
import com.mibetro.midrive.app.map.view.RouteMapView;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.ui.view.GridSelectDialog;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarRouteActivity extends BaseActivity {
    private TextView mCarAddressNameTV;
    private TextView mCarAddressDetailTV;
    private TextView mActionButton;
    private TextView mRouteTV;
    private RouteMapView mapView;
    private ImageView mLocation;
    private ImageView mZoomUp;
    private ImageView mZoomDown;
    private double latitude;
    private double longitude;
    private String carAddress;
    private String carAddressDetail;
    /**
     * Start point reported by onLocation. Both values stay 0 until the map reports a location, and
     * shareByGaode sends them as the route source.
     */
    private double sLatitude, sLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_route);
        // Missing extras default to 0, which initView treats as no position.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        carAddress = getIntent().getStringExtra("carAddress");
        carAddressDetail = getIntent().getStringExtra("CarAddressDetail");
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.home_route_title));
        mCarAddressNameTV = (TextView) findViewById(R.id.address_name);
        mCarAddressDetailTV = (TextView) findViewById(R.id.address_detail);
        mRouteTV = (TextView) findViewById(R.id.route_info);
        mLocation = (ImageView) findViewById(R.id.location);
        mZoomUp = (ImageView) findViewById(R.id.zoom_up);
        mZoomDown = (ImageView) findViewById(R.id.zoom_down);
        mActionButton = (TextView) findViewById(R.id.action_buttom);
        // Reverse geocoding runs only when both address strings are empty; if either one arrived,
        // the given strings are shown unchanged.
        if (TextUtils.isEmpty(carAddress) && TextUtils.isEmpty(carAddressDetail)) {
            MapManager.getGeocodeManager(this).queryByGsp(latitude, longitude, new OnGeocodeListener() {
                @Override
                public void onRegeocodeSearched(String shortName, String address, String formatAddress) {
                    carAddress = shortName;
                    carAddressDetail = address;
                    updateGeocodeAddress();
                }
            });
        } else {
            updateGeocodeAddress();
        }
        mapView = (RouteMapView) findViewById(R.id.route_map);
        mapView.initialize(savedInstanceState);
        mapView.setZoomControl(mZoomUp, mZoomDown);
        // Sharing stays disabled until a route search succeeds.
        mActionButton.setEnabled(false);
        // This is the complement of the check in CarLocationActivity. With neither coordinate
        // above 0, no listeners are set and no route is searched, so both buttons do nothing.
        if (latitude <= 0 && longitude <= 0) {
            return;
        }
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRoute();
            }
        });
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // The first route search starts at once, and the location button repeats it.
        startRoute();
    }

    private void updateGeocodeAddress() {
        if (TextUtils.isEmpty(carAddress)) {
            mCarAddressNameTV.setVisibility(View.GONE);
        } else {
            mCarAddressNameTV.setVisibility(View.VISIBLE);
            mCarAddressNameTV.setText(carAddress);
        }
        if (TextUtils.isEmpty(carAddressDetail)) {
            mCarAddressDetailTV.setVisibility(View.GONE);
        } else {
            mCarAddressDetailTV.setVisibility(View.VISIBLE);
            mCarAddressDetailTV.setText(carAddressDetail);
        }
    }

    private void startRoute() {
        mapView.startRoute(latitude, longitude, new OnRouteListener() {

            @Override
            public void onLocation(double loc_lat, double loc_lon, String address) {
                // Saved as the route start for shareByGaode.
                sLatitude = loc_lat;
                sLongitude = loc_lon;
            }

            @Override
            public void onRouteSearched(float distance, long duration) {
                // The distance in metres and the duration in seconds are formatted by the helpers
                // below, with the long duration cast to int.
                mRouteTV.setText(getString(R.string.home_route_detail, getFriendlyLength(distance), getFriendlyTime((int) duration)));
                mActionButton.setEnabled(true);
            }

            @Override
            public void onError() {
                mRouteTV.setText(R.string.home_route_error);
                // A failed search disables sharing, even if an earlier search had enabled it.
                mActionButton.setEnabled(false);
            }
        });
    }

    private void share() {
        List<GridSelectDialog.GridItem> items = new ArrayList<>();
        // Each index is the app's position in the picker, or -1 when that app is not installed.
        int gaodeIndex = -1;
        int baiduInadex = -1;
        ApplicationInfo gaode = getThirdPartApplicationInfo("com.autonavi.minimap");
        if (gaode != null) {
            gaodeIndex = 0;
            GridSelectDialog.GridItem item = new GridSelectDialog.GridItem();
            item.setIcon(gaode.loadIcon(getPackageManager()));
            item.setTitle(gaode.loadLabel(getPackageManager()).toString());
            items.add(item);
        }
        ApplicationInfo baidu = getThirdPartApplicationInfo("com.baidu.BaiduMap");
        if (baidu != null) {
            // Baidu's position follows Gaode's. It is 1 when both apps are installed and 0 when
            // only Baidu is, since gaodeIndex is then -1.
            baiduInadex = gaodeIndex + 1;
            GridSelectDialog.GridItem item = new GridSelectDialog.GridItem();
            item.setIcon(baidu.loadIcon(getPackageManager()));
            item.setTitle(baidu.loadLabel(getPackageManager()).toString());
            items.add(item);
        }
        // With neither app installed, a message is shown instead of an empty picker.
        if (items.size() <= 0) {
            showSnack(getString(R.string.home_route_no_sharer));
            return;
        }
        GridSelectDialog dialog = new GridSelectDialog(this);
        dialog.setTitle(getString(R.string.home_route_share_title));
        dialog.setData(items.toArray(new GridSelectDialog.GridItem[items.size()]));
        final int finalGaodeIndex = gaodeIndex;
        final int finalBaiduInadex = baiduInadex;
        dialog.setSelectListener(new GridSelectDialog.SelectListener() {
            @Override
            public void select(int postion) {
                // The chosen position is matched against the saved indices, and -1 never matches a
                // real position.
                if (postion == finalGaodeIndex) {
                    shareByGaode();
                } else if (postion == finalBaiduInadex) {
                    shareByBaidu();
                }
            }
        });
        dialog.show();
    }

    private void shareByGaode() {
        // Gaode receives the car position as returned by MapManager.fromGpsToAmap, while the
        // stored start point is passed unchanged.
        Location loc = MapManager.fromGpsToAmap(this, latitude, longitude);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The route URI carries the start point, a fixed start name, the destination and the
            // car address as the destination name, with each text URL-encoded. A null address
            // becomes an empty string.
            intent.setData(Uri.parse("androidamap://route?sourceApplication=midrive&slat="
                    + sLatitude + "&slon=" + sLongitude + "&sname=" + URLEncoder.encode("我的位置") + "&dlat="
                    + loc.getLatitude() + "&dlon=" + loc.getLongitude() + "&dname=" + URLEncoder.encode(carAddress == null ? "" : carAddress) + "&dev="
                    + 0 + "&t=" + 4));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception e) {
            showSnack(getString(R.string.home_route_no_sharer));
        }
    }

    private void shareByBaidu() {
        try {
            // Baidu receives the raw coordinates marked as wgs84. The whole intent, including its
            // scheme and target package, is parsed from this URI string.
            Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(carAddress) + "" +
                    "&content=" + Uri.encode(carAddressDetail) + "&coord_type=wgs84" +
                    "&src=MiDrive|MiDrive#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); // 启动调用
        } catch (Exception e) {
            showSnack(getString(R.string.home_route_no_sharer));
        }
    }

    // Treats the app as installed when the package manager knows the package
    private boolean isInstallByread(String packageName) {
        // Flag 0 asks for no extra package details, because only the package's presence matters.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ApplicationInfo getThirdPartApplicationInfo(String packageName) {
        // Returns null when the package is missing or its application info cannot be read, and
        // share treats null as not installed.
        if (isInstallByread(packageName)) {
            try {
                return getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 转换路程显示
     * @param lenMeter 单位为米
     */
    public static String getFriendlyLength(float lenMeter) {
        // Above 10 km the kilometres are truncated to a whole number, so 12345 m gives 12公里.
        if (lenMeter > 10000) // 10 km
        {
            int dis = (int) (lenMeter / 1000);
            return dis + "公里";
        }

        // Between 1 and 10 km one decimal is kept: 1234 m gives 1.2公里, and exactly 10000 m lands
        // here as 10.0公里.
        if (lenMeter > 1000)
        {
            float dis = (float) lenMeter / 1000;
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            return dstr + "公里";
        }

        if (lenMeter > 100)
        {
            // Rounded down to a multiple of 50: 234 m gives (int) 4.68 = 4, then 200米, and exactly
            // 1000 m lands here as 1000米.
            int dis = (int) (lenMeter / 50) * 50;
            return dis + "米";
        }

        // Rounded down to a multiple of 10, so 37 m gives 30米.
        int dis = (int) (lenMeter / 10) * 10;
        // Values that truncate to 0, such as 0 or 5 m, are shown as 10米.
        if (dis == 0) {
            dis = 10;
        }

        return dis + "米";
    }

    /**
     * 转换时间显示
     */
    public String getFriendlyTime(int second) {
        // Above one hour the remaining minutes are added, so 3661 s gives 1 hour and 1 minute.
        // Exactly 3600 s falls through and shows as 60 minutes.
        if (second > 3600) {
            int hour = second / 3600;
            int miniate = (second % 3600) / 60;
            return hour + getString(R.string.hour) + miniate + getString(R.string.minute);
        }
        // Leftover seconds are dropped, so 125 s gives 2 minutes.
        if (second >= 60) {
            int miniate = second / 60;
            return miniate + getString(R.string.minute);
        }
        // Under a minute, the raw seconds are shown.
        return second + getString(R.string.second);
    }
}
