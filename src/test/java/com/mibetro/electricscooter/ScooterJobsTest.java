package com.mibetro.electricscooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.meldenix.socket.SocketManager;
import com.meldenix.socket.WsClient;
import com.meldenix.socket.WsRequest;
import com.meldenix.socket.queue.RequestQueue2;
import com.mibetro.electricscooter.common.SocketTaskFactory;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmDetailActivity;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmListActivity;
import com.mibetro.electricscooter.ui.activity.DeviceBasicInfoActivity;
import com.mibetro.electricscooter.ui.activity.DeviceKeyActivity;
import com.mibetro.electricscooter.ui.activity.DeviceUpgradeActivity;
import com.mibetro.electricscooter.ui.activity.bind.ScanResultActivity;
import com.mibetro.electricscooter.ui.activity.gallery.GalleryActivity;
import com.mibetro.electricscooter.ui.activity.map.SetNavigationActivity;
import com.mibetro.electricscooter.ui.activity.map.TrackDetailsActivity;
import com.mibetro.electricscooter.websocket.WebSocketManager;
import com.mibetro.electricscooter.websocket.task.ApiTaskQueue;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.cloud.AccountApi;
import stub.cloud.ElectricScooterApi;
import stub.host.Phone;

/**
 * The scooter's jobs in the app, signed in, on the phone with its stand-ins, each reached as a user
 * reaches it: the bind guide from the device selector, the home card, the device page, the
 * notices in the messages. The scooter is on the account as its owner bound it (every bind step
 * of the app reaches the service UUIDs that ScooterConstants leaves empty, and so does the
 * dashboard, whose menu opens navigation, key share and the gallery: those screens are opened with
 * the intent that menu sends).
 */
@RunWith(RobolectricTestRunner.class)
public class ScooterJobsTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;
    private ElectricScooterApi api;
    private ElectricScooterApi.Scooter scooter;
    private AccountApi.User user;

    @Before
    public void setUp() {
        phone = Phone.start();
        api = phone.cloud.api(ElectricScooterApi.class);
        scooter = api.scooters.get(ElectricScooterApi.DEVICE_ID);
        user = Accounts.user(phone.cloud, "13800000025", null);
        Accounts.ready(driver);
        Accounts.logIn(phone.cloud, user);
    }

    @After
    public void tearDown() throws Exception {
        // every screen closed, so nothing of this test runs on
        for (Activity screen; (screen = driver.current()) != null; driver.settle()) {
            screen.finish();
        }
        phone.stop();
    }

    /** The home screen's Devices tab, with the scooter on the account or not. */
    private void home(boolean bound) {
        if (bound) {
            api.bind(scooter, user.id);
        }
        driver.launch();
        // the splash waits for the config and two seconds; the router opens the guide on its own thread
        driver.until(() -> phone.cloud.calls.contains("/baseServiceApi/V2/getTs"), 5000);
        driver.advance(2000);
        assertTrue(driver.until(() -> driver.find("user_now") != null, 5000));
        Accounts.startNow(driver);
        assertTrue(String.valueOf(driver.texts()), driver.until(() -> driver.find(bound ? "ivDeviceDetails" : "iv_nav_add_device") != null, 10000));
    }

    /** A notice of the scooter in Mine's messages, opened. */
    private void openNotice(String title) {
        home(true);
        notice(title);
    }

    /** From the home screen, a notice of the scooter in Mine's messages, opened. */
    private void notice(String title) {
        driver.tap("tab_mine");
        assertTrue(driver.until(() -> driver.find("ivMessage") != null, 5000));
        driver.tap("ivMessage");
        assertTrue(driver.until(() -> driver.current() instanceof com.mibetro.midrive.app.mine.notifymsg.MessageActivity && driver.find("Devices") != null, 5000));
        driver.tap("Devices");
        assertTrue(driver.until(() -> driver.find(title) != null, 10000));
        driver.tap(title);
    }

    private RecyclerView list(int id) {
        return driver.current().findViewById(id);
    }

    @Test
    public void theBindGuideListsTheScootersInReach() {
        home(false);
        driver.tap("iv_nav_add_device");
        assertTrue(driver.until(() -> driver.find("Electric scooter") != null, 5000));
        driver.tap("Electric scooter");
        driver.tap("checkbox_container");
        driver.tap("next");
        driver.tap("checkbox_container");
        driver.tap("next");
        assertTrue(driver.until(() -> driver.current() instanceof ScanResultActivity, 10000));
        assertTrue(driver.shows("A1B2"));
        assertTrue(driver.shows("C3D4"));
        assertEquals(2, list(R.id.list).getAdapter().getItemCount());
    }

    @Test
    public void theHomeCardShowsTheCloudsBattery() {
        scooter.soc = 64;
        home(true);
        assertTrue(driver.shows("64%"));
    }

    @Test
    public void anAlarmNoticeListsTheAlarmsAndOpensOne() {
        openNotice("Unusual activity");
        assertTrue(driver.current() instanceof DeviceAlarmListActivity);
        assertTrue(driver.until(() -> list(R.id.recyclerview).getAdapter().getItemCount() == 2, 5000));
        driver.tap("content");
        assertTrue(driver.current() instanceof DeviceAlarmDetailActivity);
    }

    @Test
    public void theBatteryNoticeShowsTheBatteryReport() {
        openNotice("Battery worn out");
        assertTrue(driver.shows("BAT-00A1B2"));
    }

    @Test
    public void anAlertSwitchIsTurnedOnOnTheCloud() {
        openNotice("Bluetooth key disconnected");
        assertTrue(driver.until(() -> driver.find("switch_btn") != null, 5000));
        driver.tap("switch_btn");
        assertTrue(driver.until(() -> scooter.notifySwitch.getBooleanValue("deviceEventNotify"), 5000));
        assertFalse(scooter.notifySwitch.getBooleanValue("cloudGpsNotify"));
    }

    @Test
    public void theDevicePageRenamesTheScooterOnTheCloud() {
        home(true);
        driver.tap("ivDeviceDetails");
        assertTrue(driver.until(() -> driver.find(driver.app().getString(R.string.elst_device_detail_name)) != null, 5000));
        driver.tap(driver.app().getString(R.string.elst_device_detail_name));
        driver.type("edit", "Blue scooter");
        driver.tap("btn_right");
        assertTrue(driver.until(() -> "Blue scooter".equals(scooter.nickName), 5000));
        assertTrue(driver.shows("Blue scooter"));
        // back on the Devices tab, its card has the new name
        driver.back();
        assertTrue(driver.until(() -> driver.find("ivDeviceDetails") != null, 5000));
        assertTrue(driver.shows("Blue scooter"));
    }

    @Test
    public void theDevicePageShowsTheScootersModelAndBattery() {
        home(true);
        driver.tap("ivDeviceDetails");
        String basic = driver.app().getString(R.string.elst_device_base_info);
        assertTrue(driver.until(() -> driver.find(basic) != null, 5000));
        driver.tap(basic);
        assertTrue(driver.until(() -> driver.current() instanceof DeviceBasicInfoActivity, 5000));
        assertTrue(driver.shows(scooter.modelName));
        assertTrue(driver.shows(scooter.batteryNumber));
    }

    @Test
    public void theNewFirmwareIsDownloadedAndSentToTheScooter() {
        org.robolectric.Shadows.shadowOf(driver.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home(true);
        driver.tap("ivDeviceDetails");
        assertTrue(driver.until(() -> driver.find(driver.app().getString(R.string.fw_version)) != null, 5000));
        driver.tap(driver.app().getString(R.string.fw_version));
        assertTrue(driver.current() instanceof DeviceUpgradeActivity);
        assertTrue(driver.until(() -> driver.find(driver.app().getString(R.string.downloada_now)) != null, 5000));
        driver.tap("btn");
        driver.tap("Continue");
        assertTrue(String.valueOf(driver.texts()), driver.until(() -> driver.find(driver.app().getString(R.string.push_now)) != null, 10000));
        // off the scooter's hotspot: the user connects, joining it in the phone's settings
        driver.tap("btn");
        driver.tap(driver.app().getString(R.string.go_connect));
        Phone.join("MAIOS-A1B2");
        assertTrue(driver.until(() -> phone.hotspot.uploads.size() == 1, 20000));
        assertTrue(driver.shows(driver.app().getString(R.string.elst_upgrade_push_success_high)));
    }

    /** A screen of the dashboard's menu, opened as the menu opens it (the dashboard itself stops at the empty UUIDs). */
    private Activity fromTheMenu(Class<? extends Activity> screen) {
        home(true);
        Intent intent = new Intent(driver.app(), screen);
        intent.putExtra("deviceId", scooter.deviceId);
        intent.putExtra("plugin", "MaiHighElectriScooter");
        return driver.start(intent);
    }

    @Test
    public void myTripsListTheScootersTripsAndOpenItsTrack() {
        home(true);
        driver.tap("tab_mine");
        driver.tap("My trips");
        driver.tap("tvTitle");
        driver.tap(driver.app().getString(com.mibetro.midrive.app.R.string.smart_electrocar));
        assertTrue(driver.until(() -> driver.find("tvKiloMetre") != null, 5000));
        driver.tap("tvKiloMetre");
        assertTrue(driver.until(() -> driver.current() instanceof TrackDetailsActivity, 5000));
        assertTrue(driver.shows("Financial Street"));
    }

    @Test
    public void theHomeAddressIsSentToTheScooter() {
        JSONObject home = new JSONObject();
        home.put("id", 1L);
        home.put("userID", user.id);
        home.put("positionType", (short) 1);
        home.put("coordinatesLat", "39.9");
        home.put("coordinatesLng", "116.3");
        home.put("coordinatesPoi", "Home Street 1");
        home.put("address", "Home Street 1, Haidian");
        api.generalPositions.computeIfAbsent(user.id, u -> new java.util.LinkedHashMap<>()).put((short) 1, home);
        fromTheMenu(SetNavigationActivity.class);
        assertTrue(driver.shows("Home Street 1"));
        driver.tap("home_address");
        assertTrue(driver.until(() -> scooter.destinations.size() == 1, 5000));
        assertEquals("Home Street 1", scooter.destinations.get(0).getString("destCoordinatesPoi"));
    }

    @Test
    public void aSharedKeyIsListedAndRevoked() {
        home(true);
        JSONObject key = new JSONObject();
        key.put("id", 7);
        key.put("deviceId", scooter.deviceId);
        key.put("status", 0);
        key.put("createTimestamp", System.currentTimeMillis());
        key.put("endTs", System.currentTimeMillis() + 3 * 24 * 3600_000L);
        scooter.sharedKeys.add(key);
        Intent intent = new Intent(driver.app(), DeviceKeyActivity.class).putExtra("deviceId", scooter.deviceId).putExtra("plugin", "MaiHighElectriScooter");
        driver.start(intent);
        assertTrue(driver.until(() -> list(R.id.list).getAdapter().getItemCount() == 1, 5000));
        driver.tap("remove_share");
        assertTrue(driver.until(() -> scooter.sharedKeys.isEmpty(), 5000));
        assertTrue(driver.until(() -> driver.current().findViewById(R.id.share_err_view).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void theGalleryCountsTheMediaOnTheScootersHotspot() {
        Phone.join("MAIOS-A1B2");
        home(true);
        driver.start(new Intent(driver.app(), GalleryActivity.class).putExtra("deviceId", scooter.deviceId).putExtra("plugin", "MaiHighElectriScooter"));
        assertTrue(driver.until(() -> list(R.id.media_list).getAdapter().getItemCount() == 6, 5000));
        TextView normal = list(R.id.media_list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_media_type_count);
        assertTrue(normal.getText().toString(), normal.getText().toString().contains("2"));
    }

    @Test
    public void anAlarmWithNoTypeOpens() {
        home(true);
        // the cloud reports the latest alarm without its type
        scooter.alarms.get(0).remove("alramType");
        notice("Unusual activity");
        assertTrue(driver.until(() -> list(R.id.recyclerview).getAdapter().getItemCount() == 2, 5000));
        driver.tap("content");
        assertTrue(driver.current() instanceof DeviceAlarmDetailActivity);
        assertEquals(1, list(R.id.action_list).getAdapter().getItemCount());
    }

    @Test
    public void aTripOfNoSecondsShowsNoSpeedInTheScootersTrips() {
        long now = System.currentTimeMillis();
        api.addTrip(scooter, new double[][]{{116.30, 39.90, now, 10}, {116.31, 39.91, now, 20}});
        fromTheMenu(com.mibetro.electricscooter.ui.activity.TripListActivity.class);
        assertTrue(String.valueOf(driver.texts()), driver.shows("0.0km/h"));
    }

    @Test
    public void theScootersTripsStayWhenThePhoneIsTurned() {
        fromTheMenu(com.mibetro.electricscooter.ui.activity.TripListActivity.class);
        assertTrue(driver.until(() -> driver.find("title_bar_more") != null, 5000));
        driver.rotate();
        // the edit button comes back once the list holds the scooter's trips again
        assertTrue(driver.until(() -> driver.find("title_bar_more") != null, 5000));
    }

    /** A request queued on the device's websocket channel reaches the scooter as its JSON envelope. */
    @Test
    public void aQueuedSocketRequestReachesTheScooter() {
        SocketManager.getInstance().connectToDevice(ElectricScooterApi.DEVICE_ID);
        assertTrue(driver.await(() -> {
            WsClient client = SocketManager.getInstance().getClient(ElectricScooterApi.DEVICE_ID);
            return client != null && client.isReady();
        }, 5000));
        new RequestQueue2(ElectricScooterApi.DEVICE_ID).send(new WsRequest<>(100011, ElectricScooterApi.DEVICE_ID, new Destination("Home Street 1")), null);
        assertTrue(driver.await(() -> scooter.destinations.size() == 1, 5000));
        assertEquals("Home Street 1", scooter.destinations.get(0).getString("data"));
    }

    /** A task queued on the bind channel with no one waiting for its answer lets the next one out once answered. */
    @Test
    public void aTaskWithNoCallbackLetsTheNextOneGo() {
        home(true);
        WebSocketManager manager = WebSocketManager.getInstance(driver.app());
        manager.requestAccessInfo(scooter.deviceId, 0);
        assertTrue(driver.await(() -> manager.getClient() != null && manager.getClient().isAuthed(), 5000));
        ApiTaskQueue queue = new ApiTaskQueue(manager);
        queue.enqueue(SocketTaskFactory.createPoiTaskContent(scooter.deviceId, "Home Street 1", "Haidian", "116.3", "39.9", 0), null);
        int[] answer = {-1};
        queue.enqueue(SocketTaskFactory.createPoiTaskContent(scooter.deviceId, "Work Street 2", "Xicheng", "116.4", "39.9", 0), (code, result) -> answer[0] = code);
        assertTrue(driver.await(() -> answer[0] == SocketTaskFactory.RESPONSE_CODE_OK, 5000));
        assertEquals(2, scooter.destinations.size());
        manager.close();
    }

    static class Destination extends WsRequest.RequestPayload {
        Destination(String data) {
            this.data = data;
        }
    }
}
