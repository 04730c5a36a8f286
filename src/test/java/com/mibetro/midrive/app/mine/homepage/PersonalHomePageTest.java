package com.mibetro.midrive.app.mine.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.community.Posts;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.cloud.CloudServer;

/** The author's avatar on a post opens the author's page, which lists the author's posts. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageTest {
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
    public void theAvatarOpensTheAuthorsPosts() {
        long author = Accounts.user(server, "13800000801", "secret1").id;
        Posts.photoPost(server, author, 1, "First trip of the year");
        Posts.photoPost(server, 802, 1, "Someone else's post");
        JSONObject post = Posts.photoPost(server, author, 2, "Caught on the dashcam");
        Intent intent = Accounts.intent(driver, FeedDetailActivity.class);
        intent.putExtra(FeedDetailActivity.EXTRA_FEED_ID, post.getString("id"));
        driver.start(intent);
        Accounts.notNow(driver);
        assertTrue(driver.await(() -> driver.texts().contains("Caught on the dashcam"), 10000));

        driver.tap("iv_avatar");
        // the works tab lists the author's two posts, newest first
        assertTrue(driver.await(() -> worksListed() == 2, 10000));
        assertEquals(author, ((PersonalHomePageActivity) driver.current()).userId);
        assertTrue(driver.texts().toString(), driver.texts().contains("Caught on the dashcam"));
    }

    /** The number of rows of the author page's works tab, or -1 before it is shown. */
    private int worksListed() {
        if (!(driver.current() instanceof PersonalHomePageActivity)) {
            return -1;
        }
        List<Fragment> tabs = ((PersonalHomePageActivity) driver.current()).getSupportFragmentManager().getFragments();
        if (tabs.isEmpty() || tabs.get(0).getView() == null) {
            return -1;
        }
        RecyclerView list = tabs.get(0).getView().findViewById(R.id.child_recyclerView);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
