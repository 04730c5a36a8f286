package com.mibetro.midrive.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.DeviceApi;
import stub.cloud.LegacyApi;

/**
 * The older car home (FragmentHome), hosted by the home screen as its cast expects, filled from
 * the older API family on the cloud stand-in (-Dmibetro.midrive.url points it there).
 */
@RunWith(RobolectricTestRunner.class)
public class CarHomeTest {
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

    private FragmentHome show() {
        MainActivity main = (MainActivity) driver.start(Accounts.intent(driver, MainActivity.class));
        FragmentHome home = new FragmentHome();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        driver.advance(100);
        return home;
    }

    @Test
    public void theCurrentDevicesVehicleAndLastTripAreShown() {
        AccountApi.User user = Accounts.user(server, "13800000003", "secret3");
        Accounts.logIn(server, user);
        JSONObject device = new JSONObject();
        device.put("deviceID", "MD00012345");
        server.api(DeviceApi.class).devicesOf(user.id).add(device);
        JSONObject vehicle = new JSONObject();
        vehicle.put("vehicle", "Blue Sedan");
        server.api(LegacyApi.class).vehicles.put("MD00012345", vehicle);
        JSONObject trip = new JSONObject();
        trip.put("tripId", "T1");
        trip.put("tripScore", 88.0);
        trip.put("tripDistance", 12500.0);
        trip.put("startTimestamp", 0L);
        trip.put("endTimestamp", 1800000L);
        trip.put("vechicleStatus", 1);
        server.api(LegacyApi.class).trips.put("MD00012345", trip);

        View root = show().getView();
        TextView name = root.findViewById(R.id.vehicle_name);
        assertTrue(driver.await(() -> "Blue Sedan".contentEquals(name.getText()), 5000));
        assertTrue(driver.await(() -> root.findViewById(R.id.trip_container).isEnabled(), 5000));
        assertTrue(root.findViewById(R.id.btn_car_position).isEnabled());
        // a trip with the car still moving shows the notice
        assertEquals(View.VISIBLE, root.findViewById(R.id.device_running_tx).getVisibility());
    }

    @Test
    public void withoutADeviceOnlyAddingOneIsOffered() {
        Accounts.logIn(server, Accounts.user(server, "13800000004", "secret4"));
        View root = show().getView();
        assertTrue(driver.await(() -> root.findViewById(R.id.device_empty_container).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, root.findViewById(R.id.trip_container).getVisibility());
        assertTrue(!root.findViewById(R.id.btn_navi).isEnabled() && !root.findViewById(R.id.traffic_query_btn).isEnabled());
    }
}
