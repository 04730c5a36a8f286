package com.mibetro.midrive.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.mine.medal.MedalDetailActivity;
import com.mibetro.midrive.app.mine.medal.MyMedalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Medals: the wall with its received count and filter, and a medal's detail page.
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
        user.medals.add(medal(1, "First Trip", "Drove the first trip", true));
        user.medals.add(medal(2, "Night Owl", "Drove after midnight", false));
        Intent intent = Accounts.intent(driver, MyMedalActivity.class);
        intent.putExtra("userId", user.id);
        driver.start(intent);
        assertTrue(driver.await(() -> driver.texts().contains("Night Owl"), 5000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject medal(long id, String title, String desc, boolean received) {
        JSONObject medal = new JSONObject();
        medal.put("id", id);
        medal.put("title", title);
        medal.put("desc", desc);
        medal.put("receiveFlag", received);
        medal.put("createTimestamp", 1700000000000L);
        return medal;
    }

    @Test
    public void wallCountsReceivedMedalsAndCanShowOnlyThose() {
        assertEquals("1", ((TextView) driver.find("personal_medal_count")).getText().toString());
        assertTrue(driver.texts().contains("First Trip"));

        driver.tap("personal_medal_wall");
        assertFalse(driver.texts().contains("Night Owl"));
        assertTrue(driver.texts().contains("First Trip"));
    }

    @Test
    public void tappingAMedalOpensItsDetail() {
        driver.tap("Night Owl");
        assertTrue(driver.await(() -> driver.current() instanceof MedalDetailActivity
                && driver.texts().contains("Drove after midnight"), 5000));
        // not received: no date and no share
        assertEquals("", ((TextView) driver.find("time")).getText().toString());
        assertTrue(driver.find("share") == null);
    }
}
