package com.mibetro.midrive.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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

import stub.cloud.CloudServer;

/**
 * The parked car's walking route: from where the phone is to where the device left the car.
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

    @Test
    public void theRouteToTheCarShowsItsWalkingDistance() {
        shadowOf(driver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(39.980);
        phone.setLongitude(116.300);
        phone.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(phone);

        Intent intent = Accounts.intent(driver, CarRouteActivity.class);
        intent.putExtra("latitude", 39.990);
        intent.putExtra("longitude", 116.300);
        intent.putExtra("carAddress", "Car park B2");
        CarRouteActivity route = (CarRouteActivity) driver.start(intent);

        TextView distance = route.findViewById(R.id.route_distance);
        String expected = route.getString(R.string.route_distance, "1.1公里");
        assertTrue(distance.getText().toString(), driver.await(() -> expected.contentEquals(distance.getText()), 5000));
        assertEquals("Car park B2", ((TextView) route.findViewById(R.id.address_name)).getText().toString());
    }
}
