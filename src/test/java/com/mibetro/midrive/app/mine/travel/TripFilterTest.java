package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.OfflineDeviceApi;
import stub.cloud.TripApi;

/**
 * My trips: the kind-of-device filter of the title, and the search by device and months.
 */
@RunWith(RobolectricTestRunner.class)
public class TripFilterTest {
    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        AccountApi.User user = Accounts.user(server, "13800000062", "secret1");
        Accounts.logIn(server, user);
        // a camera with mobile data, bound to the account, uploaded its last two trips
        Accounts.added(server, user.id, "BHSENS0056EF", 8, "Road cam");
        server.api(TripApi.class).uploadedBy("BHSENS0056EF", user.id, server);
        // and a scooter's trip of five minutes
        JSONObject ride = new JSONObject();
        ride.put("id", "ride-1");
        ride.put("deviceId", "SCOOTER01");
        ride.put("deviceCategory", 2);
        ride.put("startTimestamp", System.currentTimeMillis() - 3_600_000L);
        ride.put("endTimestamp", System.currentTimeMillis() - 3_300_000L);
        ride.put("tripDistance", 1500.0);
        ride.put("startPoi", "Xidan");
        ride.put("endPoi", "Financial Street");
        server.api(TripApi.class).tripsOf(user.id).add(ride);
        Accounts.open(driver, "Mine", driver.app().getString(R.string.usercenter_wheel_path));
        Accounts.see(driver, "00:10:00");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTitlesFilterListsOnlyTripsOfThatKindOfDevice() {
        driver.tap("tvTitle");
        driver.tap(driver.app().getString(R.string.smart_electrocar));

        Accounts.see(driver, "00:05:00");
        assertTrue(driver.find("00:10:00") == null);
        // the ride's row shows where it began, and below that where it ended
        View start = driver.find("Xidan");
        int[] from = new int[2];
        int[] to = new int[2];
        start.getLocationInWindow(from);
        driver.find("Financial Street").getLocationInWindow(to);
        assertTrue(to[1] >= from[1] + start.getHeight());
    }

    /** The filter's device choice, listing the account's camera. */
    private void deviceChoice() {
        driver.tap("ivFilter");
        Accounts.see(driver, "tvDeviceName");
        driver.tap("tvDeviceName");
        Accounts.see(driver, "Road cam");
    }

    @Test
    public void aSearchListsTheChosenDevicesTripsOfTheMonths() {
        deviceChoice();
        driver.tap("Road cam");
        Accounts.see(driver, "tv_filter");
        driver.tap("tv_filter");

        Accounts.see(driver, "00:20:00");
        assertTrue(driver.find("00:10:00") != null);
        assertTrue(driver.find("00:05:00") == null);
    }

    @Test
    public void theDeviceChoiceRefreshedAfterItsLastDeviceWasRemovedShowsNone() {
        deviceChoice();

        // the camera is removed from the account on another phone, and the user pulls the list down
        server.api(OfflineDeviceApi.class).devices.remove("BHSENS0056EF");
        ((BaseActivity) driver.current()).findFragment(ChooseDeviceFragment.class).refreshLayout.autoRefresh();
        assertTrue(driver.until(() -> driver.find("Road cam") == null, 10_000));
    }
}
