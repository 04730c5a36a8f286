package com.mibetro.midrive.app.hottopic2;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.boardfeed.BoardFeedFragment;
import com.mibetro.midrive.app.community.Posts;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.cloud.CloudServer;

/**
 * The community tab: one tab per board from the cloud, each listing its own board's posts, newest
 * first, also for a visitor who is not logged in.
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
    public void eachBoardsTabListsItsOwnPosts() {
        Posts.photoPost(server, 501, 1, "Sunrise over the coast road");
        Posts.photoPost(server, 502, 2, "Close call at the junction");

        driver.start(Accounts.intent(driver, MainActivity.class));
        Accounts.notNow(driver);
        driver.tap("tab_community");

        assertTrue(driver.await(() -> driver.texts().contains("Road trips") && driver.texts().contains("Car care"), 10000));
        assertTrue(driver.await(() -> driver.texts().contains("Sunrise over the coast road"), 10000));
        assertTrue(!driver.texts().contains("Close call at the junction"));
        assertTrue(server.calls.contains("/communityApi/getBoardList"));
        assertTrue(server.calls.contains("/communityApi/getFeedList"));

        // the next board's tab lists its own post
        driver.tap("Dashcam moments");
        assertTrue(driver.until(() -> shownPosts().equals(Collections.singletonList("Close call at the junction")), 10000));
    }

    /** The posts' texts in the tab shown (the pager resumes only that tab's list). */
    private List<String> shownPosts() {
        List<String> posts = new ArrayList<>();
        MainActivity main = (MainActivity) driver.current();
        Fragment topic = main.getSupportFragmentManager().findFragmentByTag(HotTopicFragment.class.getName());
        for (Fragment f : topic.getChildFragmentManager().getFragments()) {
            if (f instanceof BoardFeedFragment && f.isResumed()) {
                collectPosts(f.getView(), posts);
            }
        }
        return posts;
    }

    private static void collectPosts(View view, List<String> posts) {
        if (view.getId() == R.id.feed_text) {
            posts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPosts(((ViewGroup) view).getChildAt(i), posts);
            }
        }
    }
}
