package com.mibetro.midrive.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;

/**
 * A post's detail screen: loading it counts a view; a video post plays; like needs a login; delete
 * is offered only on one's own posts and removes the post from the cloud; a deleted post closes
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {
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

    private FeedDetailActivity open(JSONObject post) {
        Intent intent = Accounts.intent(driver, FeedDetailActivity.class);
        intent.putExtra(FeedDetailActivity.EXTRA_FEED_ID, post.getString("id"));
        intent.putExtra(FeedDetailActivity.EXTRA_CAN_DELETE, true);
        FeedDetailActivity activity = (FeedDetailActivity) driver.start(intent);
        Accounts.notNow(driver);
        assertTrue(driver.await(() -> driver.texts().contains(post.getString("text")), 10000));
        return activity;
    }

    /** The delete entry of the "more" dialog, after tapping "more". */
    private View deleteEntry() {
        driver.tap("title_bar_more");
        return ShadowDialog.getLatestDialog().findViewById(R.id.delete);
    }

    @Test
    public void openingAPostCountsAView() {
        JSONObject post = Posts.photoPost(server, 601, 1, "Autumn colours on the pass");
        open(post);
        assertTrue(driver.await(() -> post.getLongValue("viewCount") == 1, 5000));
        assertTrue(server.calls.contains("/communityApi/getFeedDetail"));
    }

    @Test
    public void aVideoPostOpenedFromItsBoardPlays() {
        // the community's sample posts, among them a 5 s video
        Posts.feeds(server).samples();
        driver.start(Accounts.intent(driver, MainActivity.class));
        Accounts.notNow(driver);
        driver.tap("tab_community");
        assertTrue(driver.shows("Over the mountain pass"));
        driver.tap("Over the mountain pass");
        assertTrue(driver.await(() -> driver.current() instanceof FeedDetailActivity, 5000));
        // on mobile data the player asks first
        assertTrue(driver.shows("Continue playing"));
        driver.tap("Continue playing");
        VideoView<?> video = (VideoView<?>) driver.find("video_view");
        assertTrue(driver.until(() -> video.isPlaying() && video.getCurrentPosition() >= 2000, 10000));
        assertEquals(5000, video.getDuration());
    }

    @Test
    public void likeWhileLoggedOutOpensTheLogin() {
        JSONObject post = Posts.photoPost(server, 602, 1, "Night drive");
        open(post);
        driver.tap("tv_feed_like");
        assertTrue(driver.await(() -> driver.current() instanceof LoginActivity, 5000));
        assertFalse(server.calls.contains("/communityApi/pickFeed"));
    }

    @Test
    public void aLoggedInLikeReachesTheCloud() {
        AccountApi.User me = Accounts.user(server, "13800000201", "secret1");
        Accounts.logIn(server, me);
        JSONObject post = Posts.photoPost(server, 603, 1, "Fresh tyres");
        open(post);
        driver.tap("tv_feed_like");
        assertTrue(driver.await(() -> Posts.feeds(server).likers(post.getString("id")).contains(me.id), 5000));
    }

    @Test
    public void deleteIsOfferedOnlyOnOwnPosts() {
        AccountApi.User me = Accounts.user(server, "13800000202", "secret1");
        Accounts.logIn(server, me);
        JSONObject other = Posts.photoPost(server, 604, 1, "Someone else's trip");
        open(other);
        assertEquals(View.GONE, deleteEntry().getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        driver.back();

        JSONObject mine = Posts.photoPost(server, me.id, 1, "My own trip");
        open(mine);
        View delete = deleteEntry();
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        driver.settle();
        // the confirmation dialog
        driver.advance(600);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(driver.await(() -> Posts.feeds(server).feed(mine.getString("id")) == null, 5000));
        assertTrue(Posts.feeds(server).feed(other.getString("id")) != null);
    }

    @Test
    public void aDeletedPostClosesTheScreen() {
        Intent intent = Accounts.intent(driver, FeedDetailActivity.class);
        intent.putExtra(FeedDetailActivity.EXTRA_FEED_ID, "feed-gone");
        FeedDetailActivity activity = (FeedDetailActivity) driver.start(intent);
        assertTrue(driver.await(() -> { driver.advance(400); return activity.isFinishing() || activity.isDestroyed(); }, 5000));
    }
}
