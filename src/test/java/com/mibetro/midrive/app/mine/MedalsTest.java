package com.mibetro.midrive.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.mine.medal.MedalDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Medals: one earned by a device's first uploaded trip, counted on Mine, the wall with its
 * received-only filter, and a medal's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalsTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000061", "secret1");
        Accounts.logIn(server, user);
        // a bound device's trip, uploaded as the app's trip uploader sends it
        ApiRequests.saveTripRecord("AA:BB:CC:DD:EE:01", "trip.bin", "12.5", 1_700_000_000_000L, 1_700_000_600_000L)
                .subscribe(result -> { }, error -> { });
        assertTrue(driver.await(() -> user.medals.get(0).getBooleanValue("receiveFlag"), 5000));
        Accounts.open(driver, "Mine", driver.app().getString(R.string.personal_medal_count, 1));
        Accounts.see(driver, "First car");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wallCountsReceivedMedalsAndCanShowOnlyThose() {
        assertEquals("1", ((TextView) driver.find("personal_medal_count")).getText().toString());
        assertTrue(driver.texts().contains("First trip"));

        driver.tap("personal_medal_wall");
        assertFalse(driver.texts().contains("First car"));
        assertTrue(driver.texts().contains("First trip"));
    }

    @Test
    public void tappingAMedalOpensItsDetail() {
        driver.tap("First car");
        assertTrue(driver.await(() -> driver.current() instanceof MedalDetailActivity
                && driver.texts().contains("You added your first car"), 5000));
        // not received: no date and no share
        assertEquals("", ((TextView) driver.find("time")).getText().toString());
        assertTrue(driver.find("share") == null);
    }
}
