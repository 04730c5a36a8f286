package com.mibetro.midrive.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * A post's comment button opens its comments: a signed-in user comments, replies to a comment and
 * likes the post, and the author's name opens the author's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    private final CloudServer server = CloudServer.start();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commentReplyAndLikeFromTheBoard() {
        Accounts.ready(driver);
        AccountApi.User me = Accounts.user(server, "13800000311", "secret1");
        Accounts.logIn(server, me);
        JSONObject post = Posts.photoPost(server, 9001, 1, "Coast road at sunrise");
        List<JSONObject> replies = Posts.feeds(server).replies(post.getString("id"));

        driver.start(Accounts.intent(driver, MainActivity.class));
        Accounts.notNow(driver);
        driver.tap("tab_community");
        assertTrue(driver.await(() -> driver.texts().contains("Coast road at sunrise"), 10000));
        driver.tap("tv_feed_comment");
        assertTrue(driver.await(() -> driver.texts().contains("0 comments"), 5000));

        driver.tap("tv_input");
        driver.type("edit", "Great shot");
        driver.tap("seed");
        assertTrue(driver.await(() -> driver.texts().contains("1 comments") && replies.size() == 1, 5000));
        assertEquals(me.id, replies.get(0).getLongValue("userId"));

        // a tap on a comment answers its author
        driver.tap("Great shot");
        driver.type("edit", "Thanks");
        driver.tap("seed");
        assertTrue(driver.await(() -> replies.size() == 2, 5000));
        assertEquals(me.id, replies.get(1).getLongValue("toUserId"));

        driver.tap("tv_feed_like");
        assertTrue(driver.await(() -> Posts.feeds(server).likers(post.getString("id")).contains(me.id), 5000));

        driver.tap("tv_username");
        assertTrue(driver.await(() -> driver.current() instanceof PersonalHomePageActivity && driver.texts().contains("user9001"), 5000));
    }
}
