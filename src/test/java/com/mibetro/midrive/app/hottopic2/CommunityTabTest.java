package com.mibetro.midrive.app.hottopic2;

import static org.junit.Assert.assertTrue;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.community.Posts;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudServer;

/**
 * The community tab: one tab per board from the cloud, and the first board's posts, newest first,
 * also for a visitor who is not logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest {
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
    public void showsTheBoardsAndTheFirstBoardsPosts() {
        Posts.photoPost(server, 501, 1, "Sunrise over the coast road");
        Posts.photoPost(server, 502, 2, "Close call at the junction");

        driver.start(Accounts.intent(driver, MainActivity.class));
        driver.tap("tab_community");

        assertTrue(driver.await(() -> driver.texts().contains("Road trips") && driver.texts().contains("Car care"), 10000));
        assertTrue(driver.await(() -> driver.texts().contains("Sunrise over the coast road"), 10000));
        assertTrue(!driver.texts().contains("Close call at the junction"));
        assertTrue(server.calls.contains("/communityApi/getBoardList"));
        assertTrue(server.calls.contains("/communityApi/getFeedList"));
    }
}
