package com.mibetro.midrive.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetBindDeviceDetail;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetBindDeviceList;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetLastTripForHomepage;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.midrive.app.model.VersionForAllDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.DeviceApi;
import stub.cloud.LegacyApi;

/**
 * The older generation's services: the forced/offered app update of ForceUpdateTasker, the
 * dashcam firmware red dots of UpgradeManager and the rules of the "midrive_db" DBManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyServicesTest {
    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ForceUpdateTasker runUpdateCheck() {
        ForceUpdateTasker tasker = ForceUpdateTasker.getInstance(driver.app());
        tasker.startTask();
        assertTrue(driver.await(() -> !tasker.needWait(), 5000));
        return tasker;
    }

    @Test
    public void anAppBelowTheMinimumVersionMustUpdate() {
        // the app is 2.2.4; "2.10.0" is later by parts, not by text
        server.api(LegacyApi.class).minAppVersion = "2.10.0";
        ForceUpdateTasker tasker = runUpdateCheck();
        assertTrue(tasker.needForceUpdate());
        // requests wait while an update is forced
        assertTrue(tasker.shouldInterceptRequest());
    }

    @Test
    public void aMinimumVersionWithFewerPartsStillForcesTheUpdate() {
        // the app is 2.2.4; "2.3" is later, though it has one part less
        server.api(LegacyApi.class).minAppVersion = "2.3";
        ForceUpdateTasker tasker = runUpdateCheck();
        assertTrue(tasker.needForceUpdate());
    }

    @Test
    public void aLaterAppIsOfferedAndTheConfigPagesAreTaken() {
        server.api(LegacyApi.class).minAppVersion = "2.2.4";
        server.api(LegacyApi.class).latestAppVersion = "2.3.0";
        ForceUpdateTasker tasker = runUpdateCheck();
        assertFalse(tasker.needForceUpdate());
        assertTrue(tasker.needSoftUpdate());
        assertFalse(tasker.shouldInterceptRequest());
        assertEquals(server.url("/h5/h5Trip"), Constants.H5_TRIP_COUNT);
        assertEquals(server.url("/resourceApi/uploadFile"), Constants.API_RESOURCE_UPLOAD);
    }

    @Test
    public void aFirmwareRedDotStaysDismissedUntilANewerFirmware() {
        AccountApi.User user = Accounts.user(server, "13800000002", "secret2");
        Accounts.logIn(server, user);
        long userId = user.id;
        JSONObject device = new JSONObject();
        device.put("deviceID", "DC0001");
        device.put("softwareVersionNumber", "1.4.0");
        server.api(DeviceApi.class).devicesOf(userId).add(device);
        JSONObject firmware = new JSONObject();
        firmware.put("versionNumber", "1.5.0");
        firmware.put("packageURL", server.url("/download/fw150.bin"));
        server.api(LegacyApi.class).firmware = firmware;

        UpgradeManager manager = UpgradeManager.getInstance(driver.app());
        manager.initUpgradeInfo();
        assertTrue(driver.await(() -> manager.hasCardeviceUpgradeNoti(0), 5000));
        assertTrue(manager.hasCardeviceUpgradeNoti(1));

        manager.removeCardeviceUpgradeNoti(1);
        assertFalse(manager.hasCardeviceUpgradeNoti(1));
        assertTrue(manager.hasCardeviceUpgradeNoti(0));

        // the same version again keeps the dismissal
        VersionForAllDevice first = manager.getVersionForAllDevice();
        manager.initUpgradeInfo();
        assertTrue(driver.await(() -> manager.getVersionForAllDevice() != first, 5000));
        assertFalse(manager.hasCardeviceUpgradeNoti(1));

        // a newer firmware shows both dots again
        firmware.put("versionNumber", "1.6.0");
        manager.initUpgradeInfo();
        assertTrue(driver.await(() -> manager.hasCardeviceUpgradeNoti(1), 5000));
        assertEquals("1.6.0", UpgradeManager.getPackageVersionName(manager.getVersionForAllDevice()));
    }

    @Test
    public void theDatabaseKeepsTwentySearchesAndOnePlacePerKind() {
        DBManager db = DBManager.getInstance(driver.app());
        for (long i = 1; i <= 25; i++) {
            db.saveSearchPoiList(new DBSearchPoi(null, "Place " + i, "Street " + i, 22.5, 114.0 + i / 100.0, i));
        }
        List<DBSearchPoi> history = db.loadSearchPoiList();
        assertEquals(20, history.size());
        assertEquals("Place 25", history.get(0).getName());
        assertEquals("Place 6", history.get(19).getName());

        DBGeneralposition home = new DBGeneralposition();
        home.setPositionType((short) 1);
        home.setAddress("Old home");
        db.updateGeneralposition(home);
        DBGeneralposition moved = new DBGeneralposition();
        moved.setPositionType((short) 1);
        moved.setAddress("New home");
        db.updateGeneralposition(moved);
        DBGeneralposition work = new DBGeneralposition();
        work.setPositionType((short) 2);
        work.setAddress("Office");
        db.updateGeneralposition(work);
        List<DBGeneralposition> places = db.loadGeneralposition();
        assertEquals(2, places.size());
        for (DBGeneralposition p : places) {
            assertEquals(p.getPositionType() == 1 ? "New home" : "Office", p.getAddress());
        }
    }

    @Test
    public void theCarHomesDataIsCachedAndADroppedDeviceLosesIt() {
        AccountApi.User user = Accounts.user(server, "13800000003", "secret3");
        Accounts.logIn(server, user);
        for (String id : new String[]{"MD00012345", "MD00067890"}) {
            JSONObject device = new JSONObject();
            device.put("deviceID", id);
            server.api(DeviceApi.class).devicesOf(user.id).add(device);
        }
        JSONObject vehicle = new JSONObject();
        vehicle.put("vehicle", "Blue Sedan");
        server.api(LegacyApi.class).vehicles.put("MD00067890", vehicle);
        JSONObject trip = new JSONObject();
        trip.put("tripId", "T1");
        trip.put("tripDistance", 12500.0);
        server.api(LegacyApi.class).trips.put("MD00067890", trip);

        DataCache cache = DataCache.getInstance(driver.app());
        AtomicInteger answers = new AtomicInteger();
        new ApiGetBindDeviceList(driver.app(), count(answers)).query(LoginManager.getInstance().getUserToken().getToken());
        assertTrue(driver.await(() -> answers.get() == 1, 5000));
        assertEquals(2, cache.getDeviceList().size());
        new ApiGetBindDeviceDetail(driver.app(), count(answers)).query("MD00067890");
        new ApiGetLastTripForHomepage(driver.app(), count(answers)).query("MD00067890");
        assertTrue(driver.await(() -> answers.get() == 3, 5000));
        assertEquals("Blue Sedan", cache.getVehicle("MD00067890").getVehicle());
        assertEquals(12500.0, cache.getLastTrip("MD00067890").getTripDistance(), 0.0);

        // the cloud no longer lists the device: its cached vehicle and trip go with it
        server.api(DeviceApi.class).devicesOf(user.id).remove(1);
        new ApiGetBindDeviceList(driver.app(), count(answers)).query(LoginManager.getInstance().getUserToken().getToken());
        assertTrue(driver.await(() -> answers.get() == 4, 5000));
        assertEquals("MD00012345", cache.getCurrentDevice().getDeviceId());
        assertNull(cache.getVehicle("MD00067890"));
        assertNull(cache.getLastTrip("MD00067890"));
    }

    private static <T> ResponseHandler<T> count(AtomicInteger answers) {
        return new ResponseHandler<T>() {
            @Override
            public void onResponse(T response) {
                answers.incrementAndGet();
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
                answers.addAndGet(100);
            }
        };
    }
}
