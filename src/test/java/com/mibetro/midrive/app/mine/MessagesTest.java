package com.mibetro.midrive.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.notification.NotificationActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * The message centre with the messages the cloud sends for the user's medals (overview per type,
 * a type's list, reading a message, all read) and a push click that opens the message it carries.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000031", "secret1");
        Accounts.logIn(server, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject systemMessage(String title, String text) {
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("message", text);
        return server.api(AccountApi.class).addMessage(user, 2, body);
    }

    /** Two events the cloud tells the user of: a car added and a device's first trip uploaded, as the app sends them. */
    private void twoMedalsEarned() {
        ApiRequests.addCarInfo("Family car", null, null, null).subscribe(result -> { }, error -> { });
        assertTrue(driver.await(() -> user.messages.size() == 1, 5000));
        ApiRequests.saveTripRecord("AA:BB:CC:DD:EE:01", "trip.bin", "12.5", 1_700_000_000_000L, 1_700_000_600_000L)
                .subscribe(result -> { }, error -> { });
        assertTrue(driver.await(() -> user.messages.size() == 2, 5000));
    }

    @Test
    public void overviewCountsUnreadAndReadingAMessageMarksItRead() {
        twoMedalsEarned();
        // Mine's message icon
        Accounts.open(driver, "Mine", "ivMessage");

        Accounts.see(driver, "System");
        assertTrue(driver.texts().contains("2"));
        driver.tap("System");
        String trip = driver.app().getString(R.string.notify_msg_medal_received, "First trip");
        Accounts.see(driver, trip);
        assertTrue(driver.texts().contains(driver.app().getString(R.string.notify_msg_medal_received, "First car")));

        driver.tap(trip);
        assertTrue(driver.await(() -> user.messages.get(0).getIntValue("status") == 2, 5000));
        assertEquals(1, user.messages.get(1).getIntValue("status"));
    }

    @Test
    public void aSimCardsFirstNoticeEndsOnTheLastDayOfItsLastMonth() {
        JSONObject body = new JSONObject();
        body.put("type", 4);
        body.put("msisdn", "13800001234");
        body.put("startTime", new java.util.GregorianCalendar(2025, java.util.Calendar.FEBRUARY, 10).getTimeInMillis());
        body.put("lastMonths", 3);
        body.put("bytesEachMonth", 1L << 30);
        // the cloud's notice of a SIM card (device type 43) among the device messages
        server.api(AccountApi.class).addMessage(user, 1, body).put("deviceType", 43);
        Accounts.open(driver, "Mine", "ivMessage");
        assertTrue(String.valueOf(driver.texts()), driver.shows("to 2025年04月30日"));
    }

    @Test
    public void pushClickOpensTheMessageOfTheLoggedInUserOnly() {
        JSONObject msg = systemMessage("Maintenance", "The service pauses tonight");
        JSONObject push = new JSONObject();
        push.put("type", 1);
        push.put("title", "Maintenance");
        push.put("content", msg.toJSONString());

        NotificationActions.dispatchNotification(driver.app(), JSON.parseObject(push.toJSONString(), CloudNotification.class));
        driver.settle();
        assertTrue(driver.current() instanceof MsgDetailActivity);
        assertTrue(driver.texts().contains("The service pauses tonight"));

        msg.put("userId", user.id + 1);
        push.put("content", msg.toJSONString());
        driver.back();
        NotificationActions.dispatchNotification(driver.app(), JSON.parseObject(push.toJSONString(), CloudNotification.class));
        driver.settle();
        assertFalse(driver.current() instanceof MsgDetailActivity);
    }

    @Test
    public void markingAllReadInTheCentreClearsEveryType() {
        twoMedalsEarned();
        Accounts.open(driver, "Mine", "ivMessage");
        Accounts.see(driver, "System");

        ((MessageActivity) driver.current()).findViewById(com.mibetro.midrive.base.R.id.title_bar_more).performClick();
        assertTrue(driver.await(() -> user.messages.get(0).getIntValue("status") == 2, 5000));
        assertEquals(0, (int) server.api(stub.cloud.CoreApi.class).unread.get(user.id));
    }

    @Test
    public void pushWhoseContentIsNoMessageIsDroppedAndTheNextOneShows() {
        Accounts.open(driver, "Mine");
        android.app.Activity home = driver.current();
        JSONObject push = new JSONObject();
        push.put("type", 1);
        push.put("title", "Maintenance");
        push.put("content", "The service pauses tonight");
        // the push service hands a message that arrives while the app is open to this broadcast
        android.content.Intent received = new android.content.Intent("com.mibetro.push.umeng.ForegroundMessage")
                .setPackage(driver.app().getPackageName())
                .putExtra("title", "Maintenance");
        driver.app().sendBroadcast(received.putExtra("custom", push.toJSONString()));
        driver.settle();
        assertTrue(driver.current() == home && !driver.texts().contains("Maintenance"));

        push.put("content", systemMessage("Maintenance", "The service pauses tonight").toJSONString());
        driver.app().sendBroadcast(received.putExtra("custom", push.toJSONString()));
        assertTrue(driver.await(() -> driver.texts().contains("Maintenance"), 5000));
    }
}
