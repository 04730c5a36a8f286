package com.mibetro.midrive.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.SmartMirrorApi;

/**
 * The parked car's walking route: from where the phone is to where the device left the car, from
 * the car's place that a smart mirror reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CarRouteTest {
    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The phone's place known, the mirror's card on the Devices tab: find the car, then the route to it. */
    private CarRouteActivity routeToTheMirrorsCar() throws Exception {
        shadowOf(driver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(39.9187);
        phone.setLongitude(116.3975);
        phone.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(phone);
        // a smart mirror of the account reports where the car is parked
        AccountApi.User user = Accounts.user(server, "13800000074", "secret1");
        Accounts.logIn(server, user);
        server.api(SmartMirrorApi.class).bind("SM2A00000002", user.id, 14001001L);

        Accounts.open(driver, "case1");
        assertTrue(driver.await(() -> {
            driver.advance(250);
            return driver.find("action_buttom") != null && driver.find("action_buttom").isEnabled();
        }, 10_000));
        driver.tap("action_buttom");
        Accounts.see(driver, "route_distance");
        return (CarRouteActivity) driver.current();
    }

    @Test
    public void theRouteToTheCarShowsItsWalkingDistance() throws Exception {
        CarRouteActivity route = routeToTheMirrorsCar();
        TextView distance = route.findViewById(R.id.route_distance);
        String expected = route.getString(R.string.route_distance, "1.1公里");
        assertTrue(distance.getText().toString(), driver.await(() -> expected.contentEquals(distance.getText()), 5000));
    }

    @Test
    public void anInstalledMapAppIsOfferedForTheRoute() throws Exception {
        // the phone has Amap installed
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        amap.applicationInfo.nonLocalizedLabel = "Amap";
        shadowOf(driver.app().getPackageManager()).installPackage(amap);
        routeToTheMirrorsCar();
        assertTrue(driver.await(() -> driver.current() instanceof CarRouteActivity
                && driver.find("action_buttom") != null && driver.find("action_buttom").isEnabled(), 5000));

        // the route's button offers the map app to navigate with
        driver.tap("action_buttom");
        assertTrue(driver.texts().toString(), driver.shows("Amap"));
    }
}
