package com.mibetro.midrive.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.boardfeed.BoardFeedFragment;
import com.mibetro.midrive.app.boardfeed.BoardFeedPresenter;
import com.mibetro.midrive.app.community.Posts;
import com.mibetro.midrive.app.hottopic2.HotTopicFragment;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * The actions on a post in the board list: like (a visitor is sent to the login first), report,
 * and playing a video post in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedStreamTest {
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private JSONObject post;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        post = Posts.photoPost(server, 701, 1, "Mountain pass at dawn");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first board's list, once it shows the post. */
    private BoardFeedFragment boardList(String post) {
        MainActivity main = (MainActivity) driver.start(Accounts.intent(driver, MainActivity.class));
        Accounts.notNow(driver);
        driver.tap("tab_community");
        assertTrue(driver.await(() -> driver.texts().contains(post), 10000));
        HotTopicFragment topic = (HotTopicFragment) main.getSupportFragmentManager().findFragmentByTag(HotTopicFragment.class.getName());
        for (Fragment f : topic.getChildFragmentManager().getFragments()) {
            if (f instanceof BoardFeedFragment && ((BoardFeedFragment) f).feedItems.size() > 0) {
                return (BoardFeedFragment) f;
            }
        }
        throw new AssertionError("no board list with posts");
    }

    @Test
    public void aVideoPostPlaysInTheList() {
        // the community's sample posts, among them a 5 s video
        Posts.feeds(server).samples();
        BoardFeedFragment list = boardList("Over the mountain pass");
        driver.tap("video_container");
        // on mobile data the player asks first
        assertTrue(driver.shows("Continue playing"));
        driver.tap("Continue playing");
        assertTrue(driver.until(() -> list.videoView.isPlaying() && list.videoView.getCurrentPosition() >= 2000, 10000));
        assertEquals(5000, list.videoView.getDuration());
    }

    @Test
    public void aVisitorsLikeOpensTheLogin() {
        BoardFeedFragment list = boardList("Mountain pass at dawn");
        list.onLikeClick(null, list.feedItems.get(0).feed, 0);
        assertTrue(driver.await(() -> driver.current() instanceof LoginActivity, 5000));
        assertFalse(server.calls.contains("/communityApi/pickFeed"));
    }

    @Test
    public void likeAndReportReachTheCloud() {
        AccountApi.User me = Accounts.user(server, "13800000301", "secret1");
        Accounts.logIn(server, me);
        BoardFeedFragment list = boardList("Mountain pass at dawn");
        FeedStreamFragment.FeedItem item = list.feedItems.get(0);

        list.onLikeClick(null, item.feed, 0);
        assertTrue(driver.await(() -> Posts.feeds(server).likers(post.getString("id")).contains(me.id), 5000));
        assertTrue(driver.await(() -> Boolean.TRUE.equals(item.feed.getLiked()) && item.feed.getLikeCount() == 1L, 5000));

        // the report dialog's choice goes to the list's presenter as this call
        BoardFeedPresenter presenter = new BoardFeedPresenter();
        presenter.attachView(list);
        presenter.reportFeed(item.feed, "Spam or advertising");
        assertTrue(driver.await(() -> Posts.feeds(server).reports.size() == 1, 5000));
        assertEquals("Spam or advertising", Posts.feeds(server).reports.get(0).getString("text"));
    }
}
